/*
 * Loads a data model and a CSV or ASBF dataset into a Spark DataFrame whose columns are converted
 * to the model's schema. inputData first checks for a local test properties file. When that file
 * selects yarn-client mode with upload enabled, uploadHdfsCase copies the data and model (and the
 * jars, if their directory is absent) into HDFS, and the data is then read from there. dmApply
 * then rebuilds every row cell by cell against the schema. IOUtilis supplies the directory and
 * copy helpers the upload relies on.
 */
package com.ibm.spss.utils

import java.io.{File, FileInputStream}
import java.net.URI
import java.sql.{Date, Timestamp}
import java.util.Properties

import com.qualara.datamodel.DataModel
import com.qualara.utilities.io.IOUtils
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{Path, FileSystem}
import org.apache.spark.sql.{Row, DataFrame, SQLContext}
import org.apache.spark.sql.types._

import scala.collection.mutable

object DataUtils {
  import com.ibm.spss.datamodel.implicits.DataModelImplicits._

  /**
   * Returns the parsed model together with the converted DataFrame; any fileType other than "csv"
   * or "asbf" throws NotImplementedError through ???.
   */
  def inputData(dmPath_local: String, filePath_local: String, hasHeader: Boolean,
                fileType: String = "csv", dateParser: (String => Date) = defaultDateParser)
               (implicit sqlContext: SQLContext) : (DataModel, DataFrame) = {
    var filePath = filePath_local
    var dmPath = dmPath_local
    // The props file must define both master and isUploadData, since a missing key makes
    // getProperty return null and the following call throws.
    if (new File("./src/test/scala/config.props").exists()) {
    val prop = new Properties()
    val propIn = new FileInputStream("./src/test/scala/config.props")
    try prop.load(propIn) finally propIn.close()
    val master = prop.getProperty("master")
    val isUploadDataToHDFS = prop.getProperty("isUploadData").equalsIgnoreCase("true")
    if (master.equals("yarn-client") && isUploadDataToHDFS) {
      uploadHdfsCase(filePath_local, dmPath_local, prop, Nil)
      // For a local path such as "base/proj/x.csv" this yields dName "x.csv" and projectName
      // "proj", giving hdfsUrl + "/user/Dev/data/Data/proj/x.csv". The path needs at least two
      // segments or the index lookup fails.
      val dName = filePath_local.substring(filePath_local.lastIndexOf('/') + 1)
      val dModel = dmPath_local.substring(dmPath_local.lastIndexOf('/') + 1)
      val nameArray = filePath_local.split('/')
      val projectName = nameArray(nameArray.length - 2)
      val hdfsUrl = prop.getProperty("hdfsUrl")
      filePath = hdfsUrl + "/user/Dev/data/Data/" + projectName + '/' + dName
      dmPath = hdfsUrl + "/user/Dev/data/DataModel/" + projectName + '/' + dModel
    }}
    // The data model is always read from the local copy
    val dm = new DataModel()
    dm.fromXMLString(IOUtils.stringify(new FileInputStream(dmPath_local)))
    fileType match {
      case "csv" => dmApply(dm, loadCsvData(filePath, hasHeader), dateParser)
      case "asbf" => dmApply(dm, loadAsbfData(dm, filePath), dateParser)
      case _ => ???
    }
  }

  /**
   * Uploads into a fixed layout under hdfsUrl (Data/, DataModel/, Jars/), with each dataset in a
   * folder named after the parent directory of the local data file.
   */
  def uploadHdfsCase(data: String, datamodel: String, prop: Properties, containers: List[String]): Unit = {
    val hdfsUrl = prop.getProperty("hdfsUrl")
    val inputData = hdfsUrl+"/user/Dev/data/Data/"
    val inputDataModel = hdfsUrl+"/user/Dev/data/DataModel/"
    val jarPath = hdfsUrl+"/user/Dev/data/Jars/"
    val localJarPath = prop.getProperty("localJarsPath")
    val blockSize = 1024*10
    val fs = FileSystem.get(URI.create(hdfsUrl), new Configuration())
    // The six jars named in the props file are copied only when the Jars directory does not exist
    // yet. If the directory is present, none of its contents are checked.
    if(IOUtilis.checkDir(fs, new Path(jarPath))==(-1)) {
      IOUtilis.makeDir(fs, new Path(jarPath))
      val jar1 = prop.getProperty("jar1")
      val jar2 = prop.getProperty("jar2")
      val jar3 = prop.getProperty("jar3")
      val jar4 = prop.getProperty("jar4")
      val jar5 = prop.getProperty("jar5")
      val jar6 = prop.getProperty("jar6")
      IOUtilis.copyBytes(fs, localJarPath + jar1,jarPath + jar1, blockSize)
      IOUtilis.copyBytes(fs, localJarPath + jar2, jarPath + jar2, blockSize)
      IOUtilis.copyBytes(fs, localJarPath + jar3, jarPath + jar3, blockSize*10)
      IOUtilis.copyBytes(fs, localJarPath + jar4, jarPath + jar4, blockSize)
      IOUtilis.copyBytes(fs, localJarPath + jar5, jarPath + jar5, blockSize)
      IOUtilis.copyBytes(fs, localJarPath + jar6, jarPath + jar6, blockSize*10)
    }
    // This uses the same name derivation as inputData, so the HDFS paths built there point at the
    // files copied here.
    val dName = data.substring(data.lastIndexOf('/')+1)
    val dModel = datamodel.substring(datamodel.lastIndexOf('/')+1)
    val nameArray = data.split('/')
    val projectName = nameArray(nameArray.length-2)
    IOUtilis.makeDir(fs, new Path(inputData+projectName))
    IOUtilis.makeDir(fs, new Path(inputDataModel + projectName))
    // copyBytes skips any target that already exists, so rerunning does not overwrite earlier
    // uploads.
    IOUtilis.copyBytes(fs, data, inputData+projectName+'/'+dName, blockSize)
    IOUtilis.copyBytes(fs, datamodel, inputDataModel + projectName+'/'+dModel, blockSize)
  }
  /** Load csv file into data frame */
  private def loadCsvData(csvPath: String, hasHeader: Boolean)(implicit sqlContext: SQLContext) = {
    sqlContext.read.format("com.databricks.spark.csv")
      .option("path", csvPath)
      .option("header", if(hasHeader) "true" else "false")
      .load
  }

  /** Load ASBF file into data frame */
  private def loadAsbfData(dm: DataModel, asbfPath: String)(implicit sqlContext: SQLContext) = {
    val dfReader = sqlContext.read.options(Map("path"->asbfPath))
    dfReader.format("com.ibm.asbf.ASBFFormat").load()
  }

  /**
   * Pairs each row's values with the schema fields by position; zip drops any surplus on either
   * side. Each cell is converted according to its field type, and createDataFrame rebuilds the
   * frame with the model's schema.
   */
  private def dmApply(dm: DataModel, df: DataFrame,
                      dateParser: (String => Date))(implicit sqlContext: SQLContext) = {
    val schema = dm.toSchema
    val changed = df.rdd.map { r =>
        Row.fromSeq(r.toSeq.zip(schema).map {
          case (n: String, StructField(id, DateType, _, _)) =>
            // An empty string, a single space or "$null$" becomes null instead of being passed to
            // the parser.
            if(n.size > 0 && !n.equalsIgnoreCase(" ") && !n.equalsIgnoreCase("$null$"))dateParser(n) else null
          case (n: String, StructField(id, TimestampType, _, _)) =>
            if(n.size > 0 && !n.equalsIgnoreCase(" ") && !n.equalsIgnoreCase("$null$")){
              // A value shaped "Y-M-DTh:m:s" is split on '-' and 'T' into calendar fields. A plain
              // "h:m:s" becomes milliseconds from the epoch; for example "01:02:03" gives 3723
              // seconds, or 3723000 ms.
              n.split(':').toList match {
                case h :: m :: s :: Nil =>
                  if (h.contains("T")) {
                    val items = h.split(Array('-', 'T'))
                    new Timestamp(items(0).toInt - 1900, items(1).toInt - 1, items(2).toInt, items(3).toInt, m.toInt, s.toInt, 0)
                  } else {
                    new Timestamp((h.toInt * 60 * 60 + m.toInt * 60 + s.toInt) * 1000)
                  }
                case _ => ???
              }
            }else null
          // Text that is not numeric is caught and stored as null.
          case (n: String, StructField(id, DoubleType, _, _)) =>
            try{
              n.toDouble
            }catch{
              case _ => null
            }
          case (n: String, StructField(id, LongType, _, _)) =>
            try{
              n.toLong
            }catch{
              case _ => null
            }
          case (n: String, StructField(id, StringType, _, _)) => n
          // Array text has "|" removed and is split on ";", so "1.5;;2" becomes [1.5, null, 2.0].
          // Empty strings fail the size guard and reach the final null case.
          case (n: String, StructField(_, ArrayType(DoubleType, true), _, _)) if n.size > 0 =>
            n.toString.replace("|", "").split(";").map(x => if(x.size > 0) x.toDouble else null)
          case (n: String, StructField(_, ArrayType(StringType, true), _, _)) if n.size > 0 =>
            n.toString.replace("|", "").split(";").map(_.toString)
          case (n: String, StructField(_, ArrayType(LongType, true), _, _)) if n.size > 0 =>
            n.toString.replace("|", "").split(";").map(x => if(x.size > 0) x.toLong else null)
          // Values already loaded as arrays are converted element by element through toString,
          // keeping nulls.
          case (n: mutable.WrappedArray[AnyRef], StructField(_, ArrayType(DoubleType, true), _, _)) =>
            n.map(elem => if (elem == null) null else elem.toString.toDouble)
          case (n: mutable.WrappedArray[AnyRef], StructField(_, ArrayType(StringType, true), _, _)) =>
            n.map(elem => if (elem == null) null else elem.toString.toString)
          case (n: mutable.WrappedArray[AnyRef], StructField(_, ArrayType(LongType, true), _, _)) =>
            n.map(elem => if (elem == null) null else elem.toString.toLong)
          // Any value and type combination not matched above becomes null.
          case _ => null
        })
    }
    (dm, sqlContext.createDataFrame(changed, schema))
  }

  /**
   * "M/D/Y" is reordered to "Y-M-D" for Date.valueOf. A blank string gives the epoch, Date(0); any
   * other shape must already be in yyyy-mm-dd form or valueOf throws.
   */
  val defaultDateParser = (str: String) => str.split("/").toList match {
    case m :: d :: y :: Nil => Date.valueOf(s"$y-$m-$d")
    case _ =>if(str.trim.equals(""))new Date(0) else Date.valueOf(str)
  }

  /**
   * This applies the same two timestamp forms as the inline branch in dmApply; any text without
   * exactly two colons throws NotImplementedError.
   */
  val defaultTimestampParser = (str: String) => {
    str.split(':').toList match {
      case h :: m :: s :: Nil =>
        if(h.contains("T")){
          val items = h.split(Array('-', 'T'))
          new Timestamp(items(0).toInt-1900, items(1).toInt-1, items(2).toInt, items(3).toInt, m.toInt, s.toInt, 0)
        }else{
          new Timestamp((h.toInt*60*60 + m.toInt*60 + s.toInt) * 1000)
        }
      case _ => ???
    }
  }
}

object IOUtilis {
  /**
   * Creates parents first by recursing on the text before the last '/'. It throws if mkdirs then
   * returns false.
   */
  def createDirectory(folderName: String) {
    if (!new java.io.File(folderName).exists) {
      val i = folderName.lastIndexOf('/')
      if (i != -1) {
        val subFolder = folderName.substring(0, i)
        createDirectory(subFolder)
      }
      if (!new java.io.File(folderName).mkdirs()) {
        throw new RuntimeException("Error creating directory: " + folderName)
      }
    }
  }
  def makeDir(fs: FileSystem, datapath: Path) {
    if (fs.exists(datapath) == false) fs.mkdirs(datapath)
  }
  /**
   * Returns -1 when the path is absent and 0 when it exists.
   */
  def checkDir(fs: FileSystem, datapath: Path): Int = {
    if (fs.exists(datapath) == false) -1
    else 0
  }
  /**
   * Copies the local file only when the HDFS target is missing, so an existing target is never
   * replaced.
   */
  def copyBytes(fs: FileSystem, local: String, hdfs: String, size: Int) {
    if(!fs.exists(new Path(hdfs))) {
      fs.copyFromLocalFile(new Path(local), new Path(hdfs))
    }
  }
  /**
   * Deletes the path only if it exists.
   */
  def removeFile(fs: FileSystem, datapath: Path) {
    if (fs.exists(datapath) == true) fs.delete(datapath)
  }
}
