/*
 * Sends named requests to a server-side interactor and returns the replies as UTF-8 strings. Error
 * events arrive separately through onInteractorEvent. Subclasses supply the interactor ID.
 * getInteractor creates and initializes the interactor lazily and caches it until reset disposes
 * it. requestServer tells registered listeners when a request begins, ends or fails. When no reply
 * comes back, it briefly waits for an error event, whose XML is turned into a message from the
 * module's resource bundle. errorMessage is volatile so that a write from the event callback is
 * seen by the thread polling it.
 */
package com.ibm.spss.aedata.util;

import com.pasw.core.FrameworkApplicationSupportImpl;
import com.pasw.core.extension.manager.ModuleDescriptor;
import com.pasw.core.property.DefaultProperties;
import com.pasw.framework.common.core.ResourceProvider;
import com.pasw.framework.common.extension.Feature;
import com.pasw.framework.common.extension.interaction.Interactor;
import com.pasw.framework.common.extension.interaction.InteractorEvent;
import com.pasw.framework.common.extension.spi.InteractorListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)

public class DefaultInteractor implements InteractorListener {
	/**
	 * Get interactor ID
	 * @return
	 */
	protected String getInteractorId() {
		// Returning null, as this default does, means getInteractor never creates an interactor.
		// Every requestServer call then fails at once with an empty result.
		return null;
	}

	private Interactor interactor;

	private Feature feature;

	private volatile String errorMessage;

	/**
	 * Milliseconds per poll while waiting for an error event. With five polls the wait is at most
	 * about 500 ms.
	 */
	private int sleepTime = 100;

	protected DefaultInteractor(final Feature feature) {
		this.feature = feature;
	}


	protected Interactor getInteractor() {
		// While the field is null, every call tries again. If initInteractor throws, the field is
		// left null, so a later call builds a fresh interactor.
		if (interactor == null) {
			final String interactorID = getInteractorId();
			if (interactorID != null) {
				interactor = feature.newInteractor(interactorID, this);
				try {
					interactor.initInteractor();
				} catch (final Exception e) {
					interactor = null;
				}
			}
		}
		return interactor;
	}

	/**
	 * Listeners are notified in the order they were added. Adding one twice means it is notified
	 * twice, and remove deletes only one occurrence.
	 */
	private List<RequestListener> requestListeners = new ArrayList<RequestListener>();
	private ResourceProvider moduleResourceProvider;

	public void addRequestListener(final RequestListener l) {
		requestListeners.add(l);
	}

	public void removeRequestListener(final RequestListener l) {
		requestListeners.remove(l);
	}


	private void fireRequestEvent(final String requestName, final RequestEvent.EventType type) {
		final RequestEvent event = new RequestEvent(requestName, type);
		for (final RequestListener listener : requestListeners) {
			listener.onRequestEvent(event);
		}
	}


	protected String requestServer(final String requestName, final DefaultProperties properties, final String data) {
		fireRequestEvent(requestName, RequestEvent.EventType.requestBegain);
		// Every failure path returns this empty string, never null.
		String result = "";
		byte[] replyContent = null;
		// Cleared before the request so that a message from an earlier call is not taken as this
		// call's error.
		errorMessage = null;

		try {
			if (getInteractor() == null) {
				fireRequestEvent(requestName, RequestEvent.EventType.requestFailed);
				return result;
			}

			// A null data argument throws at getBytes. The catch swallows that exception like any
			// failure in request, so the call ends on the failed path.
			replyContent = getInteractor().request(requestName, properties, data.getBytes(StringUtils.EncodingUTF8));
		} catch (final Exception e) {
		}

		// Reached both when request returned null and when it threw.
		if (replyContent == null) {
			// give the error event a short time to arrive
			for (int i = 0; i < 5 && errorMessage == null; i++) {
				try {
					Thread.sleep(sleepTime);
				} catch (final InterruptedException e) {
					break;
				}
			}
			fireRequestEvent(requestName, RequestEvent.EventType.requestFailed);

			return result;
		}

		try {
			// If decoding fails, listeners are told the request failed, and the empty string is
			// still returned.
			result = new String(replyContent, StringUtils.EncodingUTF8);
			fireRequestEvent(requestName, RequestEvent.EventType.requestEnd);
		} catch (final UnsupportedEncodingException e) {
			fireRequestEvent(requestName, RequestEvent.EventType.requestFailed);
		}
		return result;
	}

	protected Feature getFeature() {
		return feature;
	}

	protected ModuleDescriptor getModuleDescriptor() {
		// Needs getInteractor to be non-null and the application support to be a
		// FrameworkApplicationSupportImpl. Otherwise this chain throws.
		return ((FrameworkApplicationSupportImpl) getFeature().getSession().getApplication().getFrameworkApplicationSupport()).getExtensionManager().getModuleDescriptor(getInteractor().getModuleID());
	}

	protected ResourceProvider getModuleResourceProvider() {
		// Built once per instance and kept, even across reset.
		if (moduleResourceProvider == null) {
			moduleResourceProvider = getModuleDescriptor().newResourceProvider(getFeature().getSession());
		}
		return moduleResourceProvider;

	}


	@Override
	public void onInteractorEvent(final InteractorEvent event) {
		try {
			// Each event replaces errorMessage, so only the most recent message is kept.
			final String replyContent = new String(event.getMessage(), "UTF-8");
			errorMessage = getErrorMessage(replyContent);
		} catch (final UnsupportedEncodingException e) {
			errorMessage = null;
		}
	}

	private static String ERROR_TAG = "Error";
	private static String ID_ATTRIBUTE = "id";
	private static String PARAMETER_NODE = "Param";

	/**
	 * Text that is not parseable XML is returned unchanged as the message. Otherwise the root's id
	 * attribute selects a bundle entry, and the text of each Param element at any depth, in
	 * document order, is substituted into it. For example, root id "E1" with two Param children
	 * looks up "E1.LABEL" and fills in two parameters. A null document gives an empty string.
	 */
	private String getErrorMessage(final String errorContent) {
		Document errorDom = null;
		try {
			errorDom = StringUtils.stringToDom(errorContent);
		} catch (final ParserConfigurationException e) {
			return errorContent;
		} catch (final SAXException e) {
			return errorContent;
		} catch (final IOException e) {
			return errorContent;
		}

		String message = errorContent;
		String details = "";
		if (errorDom != null) {
			final Element root = errorDom.getDocumentElement();
			final String errorId = root.getAttribute(ID_ATTRIBUTE);
			final NodeList children = root.getElementsByTagName(PARAMETER_NODE);
			final List<String> parameters = new ArrayList<String>();
			for (int i = 0; i < children.getLength(); i++) {
				final Element child = (Element) children.item(i);
				parameters.add(child.getTextContent());
			}
			message = getBundleMessage(errorId);

			details = StringUtils.replaceParameters(message, parameters);
		}
		return details;
	}


	private String getBundleMessage(final String resourceKey) {
		// The key is the id with ".LABEL" appended. A missing entry becomes "".
		final String message = getModuleResourceProvider().getString(resourceKey + ".LABEL");
		if (message == null) {
			return "";
		}
		return message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Disposes the interactor, ignoring any error, and clears it so the next getInteractor builds
	 * a new one. Listeners, the last error message and the resource provider are all kept.
	 */
	public void reset() {
		if (interactor != null) {
			try {
				interactor.disposeInteractor();
			} catch (final Exception e) {
			}
			interactor = null;
		}
	}
}
