package com.ibm.spss.scala

import org.apache.http.client.methods.{ CloseableHttpResponse, HttpPost }
import org.apache.http.entity.StringEntity
import org.apache.http.HttpEntity
import org.apache.http.impl.client.DefaultHttpClient
import java.io.{ BufferedReader, InputStream, InputStreamReader }
import java.util.Base64

import com.ibm.analytics.projectNotebookIntegration.ProjectContext
import com.ibm.spss.ml.common.Scorer

object ModelViewer {

  /**
   * This method is used to extract the model and stat data from a trained scorer instance
   * and send it to Model Viewer micro-service to generate visualization HTML that can be used
   * in the notebook.
   * @param model The trained scorer instance.
   * @param style Using the model viewer visualization style.
   * @return A string containing the model viewer visualization HTML that can be printed
   */
  def toHTML(projectContext: ProjectContext, model: Scorer[_], style: Option[String] = None): String = {
    // Option("") always takes the default host, while style still reaches createHTML.
    createHTML(projectContext, model.toPMML(), Option(model.statXML()), Option(""), style)
  }

  /**
   * This method is used to extract the model and stat data from a trained scorer instance
   * and send it to Model Viewer micro-service to generate visualization HTML that can be used
   * in the notebook.
   * @param model The trained scorer instance.
   * @param modelviewerURL A string containing the URL for the model viewer micro-service
   * @return A string containing the model viewer visualization HTML that can be printed
   */
  def toHTML_DEBUG(projectContext: ProjectContext, model: Scorer[_], modelviewerURL: String): String = {
    // Style is left unset here, so the visualization always uses "aqua30".
    createHTML(projectContext, model.toPMML(), Option(model.statXML()), Option(modelviewerURL))
  }

  /**
   * This method is used to send the model and stat data to Model Viewer micro-service
   * to generate visualization HTML that can be used in the notebook.
   * @param input1 A string containing PMML or MOKSHA
   * @param input2 [Optional] A string containing STATXML
   * @param modelviewerURL [Optional] A string containing the URL for the model viewer micro-service
   * @param style [Optional] The display style to use. The default is "aqua30".
   * @return A string containing the model viewer visualization HTML that can be printed
   */
  def createHTML(projectContext: ProjectContext, input1: String, input2: Option[String] = None, modelviewerURL: Option[String] = None, style: Option[String] = None): String = {
    val input1Bytes: Array[Byte] = input1.getBytes("UTF-8")
    // The model goes inline as a base64 data URI, so its quotes need no JSON escaping. For
    // example, "<a/>" becomes "data:application/xml;base64,PGEvPg==".
    val input1URI: String = "data:application/xml;base64," + Base64.getEncoder.encodeToString(input1Bytes)
    val input2Str: String = input2.getOrElse("")
    // An empty style is treated like a missing one.
    var styleStr: String = style.getOrElse("")
    if (styleStr.length < 1) {
      styleStr = "aqua30"
    }

    // An absent or empty URL falls back to the default host, and a notebooks API URL containing
    // ".eu-gb." selects the regional one. The same root is both the POST target and the
    // htmlAssetsRootUrl in the payload.
    var htmlAssetsRootUrl: String = modelviewerURL.getOrElse("")
    if (htmlAssetsRootUrl.isEmpty) {
      htmlAssetsRootUrl = "https://model-viewer.mybluemix.net"
      val notebook_url = scala.util.Properties.envOrElse("CDSX_APP_ENV_NOTEBOOKS_API_URL", "https://cdsx-notebooks-api.ng.bluemix.net/v1/notebooks/")
      if (notebook_url.contains(".eu-gb.")) {
        htmlAssetsRootUrl = "https://model-viewer.eu-gb.mybluemix.net"
      }
    }

    var inputType: String = "pmml"
    // Only the first character decides the input type. A leading "{" means MOKSHA JSON, and
    // anything else is sent as PMML. An empty input1 makes substring throw
    // StringIndexOutOfBoundsException before any request is made.
    val s = input1.substring(0, 1)
    if (s == "{") {
      inputType = "moksha_json"
    }

    // Without a project context the Authorization header is sent empty.
    var bearer: String = ""
    if (projectContext != null) {
      bearer = projectContext.accessToken
    }

    var payload: String =
      "{" +
        "\"modelSpecification\":{" +
        "\"algorithm\":null," +
        "\"callerToken\":\"dsx-notebook\"," +
        "\"inputs\":[" +
        "{\"type\":\"" + inputType + "\"," +
        "\"uri\":\"" + input1URI + "\"}"
    if (input2Str.length > 0) {
      // STATXML is attached only alongside PMML. With MOKSHA input a non-empty input2 is ignored.
      if (inputType == "pmml") {
        val input2Bytes: Array[Byte] = input2Str.getBytes("UTF-8")
        val input2URI: String = "data:application/xml;base64," + Base64.getEncoder.encodeToString(input2Bytes)
        payload += ",{\"type\":\"statxml\"," +
          "\"uri\":\"" + input2URI + "\"}"
      }
    }
    payload +=
      "]" + "}," +
      "\"globalFormatOptions\":" +
      "{\"style\":\"" + styleStr + "\"," +
      "\"htmlIncludeMethod\":\"global\"," +
      "\"htmlAssetsRootUrl\":\"" + htmlAssetsRootUrl + "\"," +
      "\"requireJS\":true" +
      "}" +
      "}"

      val post = new HttpPost(htmlAssetsRootUrl + "/mdlvr/visualizationsByModelSpecificationForCanvasEx")
      post.setHeader("Content-type", "application/json")
      post.setHeader("Authorization", bearer)
      post.setEntity(new StringEntity(payload))

      val httpClient = new DefaultHttpClient()
      var html: String = ""
      try {
        val httpResponse: CloseableHttpResponse = httpClient.execute(post)
        try {
          val entity: HttpEntity = httpResponse.getEntity

          // A missing entity is reported as code 0, which errorHTML renders as the "No response"
          // warning.
          if (entity == null) {
            html = errorHTML(0)
          } else {
            val statusCode: Int = httpResponse.getStatusLine.getStatusCode
            if (statusCode == 200) {
              val inputStream: InputStream = entity.getContent
              html = inputStreamToString(inputStream)
              // A 200 with an empty body is reported as code 200, which errorHTML shows only as the
              // generic "Error: 200".
              if (html.length == 0) {
                html = errorHTML(statusCode)
              }
              inputStream.close
            } else {
              html = errorHTML(statusCode)
            }
          }
        } finally {
          httpResponse.close()
        }
      } finally {
        // A new client is built on every call, so its connections are released here.
        httpClient.getConnectionManager.shutdown
      }

      return html
  }

  /**
   * Code 0 stands for a response without an entity. Codes 204 and 0 are shown as warnings, and
   * every other code as an error.
   */
  def errorHTML(code: Integer): String = {
    var html: String = "<!DOCTYPE HTML><html lang=\"en\"><head><meta charset=\"UTF-8\"><title>Error</title>"
    html += "<style>"
    html += ".mdlvr-error{margin: 10px;padding: 10px;border-left-style: solid;border-left-color: Red;border-left-width: thick;background-color: #F8F8FA;}"
    html += ".icon--24 {width: 24px;height: 24px;vertical-align: middle;padding-right: 5px;}"
    html += "</style>"
    html += "</head><body><div class=\"mdlvr-error\">"
    html += "<svg class=\"icon--24 icon--error\" xmlns=\"https://www.w3.org/2000/svg\" viewBox=\"0 0 24 24\"><circle fill=\"#E71D32\" cx=\"12\" cy=\"12\" r=\"11\"/><path fill=\"#FFF\" d=\"M11 15h2v2h-2v-2zm2-5l-.6 3.6h-.8L11 10V6h2\"/></svg>"
    html += "<span>"
    if (code == 400) {
      html += "Error: " + code + ".  The model is invalid or contains invalid settings."
    } else if (code == 401) {
      html += "Error: " + code + " The Project Context is either missing or invalid.  Please refresh the project context and try again.  For more information, refer to the <a href=\"https://datascience.ibm.com/docs/content/analyze-data/token.html\" target=\"_blank\">project token</a> documentation page."
    } else if (code == 204) {
      html += "Warning: " + code + " This model did not contain any information that could be visualized."
    } else if (code == 0) {
      html += "Warning: No response.  This model did not contain any information that could be visualized."
    } else {
      html += "Error: " + code
    }
    html += "</span></div></body></html>"
    return html
  }

  /**
   * readLine drops line terminators, so every line, the last included, ends with "\n" and CRLF
   * becomes LF. Closing rd also closes is.
   */
  def inputStreamToString(is: InputStream): String = {
    val rd: BufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"))
    val builder = StringBuilder.newBuilder
    try {
      var line = rd.readLine()
      while (line != null) {
        builder.append(line + "\n")
        line = rd.readLine()
      }
    } finally {
      rd.close()
    }
    return builder.toString
  }
}
