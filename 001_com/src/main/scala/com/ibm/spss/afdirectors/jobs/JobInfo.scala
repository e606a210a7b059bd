package com.ibm.spss.afdirectors.jobs

/**
 * The name of a job and the number of reducers it runs with (0: map only).
 */
class JobInfo(reducers: Int, name: String) extends Serializable {

  def getReducersnumber: Int = reducers

  def getName: String = name

  def withReducersNumber(n: Int): JobInfo = new JobInfo(n, name)
}
