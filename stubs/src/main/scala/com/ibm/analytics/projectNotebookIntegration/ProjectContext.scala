// Stands in for the notebook's project integration library (outside code): the project context that carries the
// access token a notebook sends to the project's services.
package com.ibm.analytics.projectNotebookIntegration

/**
 * The project context of a notebook; `accessToken` is sent as the Authorization header of a service call.
 */
case class ProjectContext(accessToken: String)
