/*
 * Holds a named instruction and its raw bytes, which are read whole from a stream by the secondary
 * constructor. The class uses Externalizable to write its own wire form: a UTF name, an int
 * length, then the bytes. readExternal must read these three fields in the same order that
 * writeExternal writes them.
 */
package com.ibm.spss.afdirectors.jobs.taskparallel

import java.io.Externalizable
import java.io.ObjectInput
import java.io.ObjectOutput
import java.io.InputStream

import com.qualara.utilities.io.IOUtils
import org.apache.log4j.Logger

class Instruction() extends Externalizable {

  val log: Logger = Logger.getLogger(this.getClass())
  // instruction name
  var name: String = null
  // raw bytes read from the instruction stream
  var blob: Array[Byte] = null

  def this(instrName: String, is: InputStream) = {
    this()
    this.name = instrName
    blob = IOUtils toRawBytes is
    log debug s"Instruction $name of size ${blob.length}"
  }

  override def readExternal(in: ObjectInput) {
    name = in.readUTF
    val size = in.readInt
    // The buffer is sized from the written length, so readFully fills exactly the bytes that
    // writeExternal emitted.
    blob = Array.ofDim[Byte](size)
    in.readFully(blob)
  }

  override def writeExternal(out: ObjectOutput) {
    out.writeUTF(name)
    out.writeInt(blob.length)
    out.write(blob)
  }

  override def toString(): String = name
}
