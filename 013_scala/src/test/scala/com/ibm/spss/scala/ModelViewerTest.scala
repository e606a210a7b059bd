package com.ibm.spss.scala

import org.junit.Assert._
import org.junit.{After, Test}

import com.ibm.analytics.projectNotebookIntegration.ProjectContext
import stubs.modelviewer.ModelViewerReceiver

/**
 * Runs ModelViewer.createHTML against a stub receiver that accepts the token "token-1". The tests
 * check the rendered page on success, and the message pages for a wrong or missing token,
 * malformed PMML and PMML without a model.
 */
class ModelViewerTest {

  private val receiver = new ModelViewerReceiver(0, "token-1")
  private val context = ProjectContext("token-1")

  /**
   * The field x has no usageType, so the page lists it as active; y is the target.
   */
  private val pmml =
    """<PMML xmlns="http://www.dmg.org/PMML-4_2" version="4.2"><DataDictionary numberOfFields="2"/>
      |<RegressionModel functionName="regression"><MiningSchema><MiningField name="x"/>
      |<MiningField name="y" usageType="target"/></MiningSchema></RegressionModel></PMML>""".stripMargin

  /**
   * Stops the stub after each test so that no receiver is left running.
   */
  @After
  def stop(): Unit = receiver.stop()

  @Test
  def createHTMLReturnsTheServicePage(): Unit = {
    // Passing the stub's URL sends the call to the stub instead of a default service.
    val html = ModelViewer.createHTML(context, pmml, Some("<StatXML/>"), Some(receiver.getUrl))
    assertTrue(html, html.contains("class=\"aqua30\""))
    assertTrue(html, html.contains("RegressionModel regression"))
    assertTrue(html, html.contains("<li>x (active)</li><li>y (target)</li>"))
  }

  @Test
  def answersOtherThan200BecomeMessagePages(): Unit = {
    val url = Some(receiver.getUrl)
    // A different token and a null context both get 401 from the stub.
    assertTrue(ModelViewer.createHTML(ProjectContext("other"), pmml, None, url).contains("Error: 401"))
    assertTrue(ModelViewer.createHTML(null, pmml, None, url).contains("Error: 401"))
    // Unclosed PMML gets 400 and becomes a message page.
    assertTrue(ModelViewer.createHTML(context, "<PMML>", None, url).contains("Error: 400."))
    val noModel = ModelViewer.createHTML(context, "<PMML><DataDictionary/></PMML>", None, url)
    assertTrue(noModel, noModel.contains("This model did not contain any information that could be visualized."))
  }
}
