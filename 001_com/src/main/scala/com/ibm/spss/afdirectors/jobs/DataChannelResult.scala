package com.ibm.spss.afdirectors.jobs

import java.io.InputStream

import com.qualara.analyticframework.api.pull.{ ContainerChannel, RecordChannel }
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result.ResultType

/**
 * A record channel given back to the director as a data result, at the channel's name.
 */
class DataChannelResult(channel: RecordChannel) extends Result(channel.getName, ResultType.DATA) {

  override def asRecordChannel(): RecordChannel = channel

  override def asContainerChannel(): ContainerChannel = throw new UnsupportedOperationException()

  override def asInputStream(): InputStream = throw new UnsupportedOperationException()

  override def close(): Unit = {}
}
