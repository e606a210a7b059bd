/*
 * Hooks into the embedded JCEF browser's request pipeline for a sign-in dialog. It inspects
 * outgoing form posts, serves a custom resource for one URL and watches completed loads. When a
 * load finishes with HTTP 200, it logs the headers with cookie values masked and passes the
 * response to the login dialog if one was given. It then asks the browser for the page text and
 * hands the span from the first brace to the last brace to the license manager as JSON.
 * getResourceRequestHandler returns this object, so the per-resource callbacks also run on this
 * instance and share its fields.
 */
package com.ibm.spss.common.licensing.ui.dialogs;

import com.ibm.json.java.JSONObject;
import com.ibm.spss.common.licensing.LicenseManager;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefAuthCallback;
import org.cef.callback.CefCallback;
import org.cef.callback.CefCookieVisitor;
import org.cef.callback.CefStringVisitor;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;
import org.cef.handler.CefResourceHandler;
import org.cef.handler.CefResourceRequestHandler;
import org.cef.handler.CefResourceRequestHandlerAdapter;
import org.cef.misc.BoolRef;
import org.cef.network.CefCookie;
import org.cef.network.CefCookieManager;
import org.cef.network.CefPostData;
import org.cef.network.CefPostDataElement;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;
import org.cef.network.CefURLRequest;

/**
 * Extending the adapter means only the resource callbacks of interest are overridden, while every
 * browser-level callback of CefRequestHandler is implemented here.
 */
public class RequestHandler extends CefResourceRequestHandlerAdapter implements CefRequestHandler {	
	/**
	 * Parent component for the message box shown when onBeforeBrowse rejects a post.
	 */
	private final Component owner;
	private LicenseManager licenseManager;
	private CefCookieManager cookieMgr = null;
	/**
	 * Filled by MyCookieVisitor2 and read in onResourceLoadComplete only for trace logging.
	 */
	private List<CefCookie> cookies = new ArrayList<CefCookie>();
	/**
	 * Optional; when it is null, onResourceLoadComplete still parses the page JSON but notifies no
	 * dialog.
	 */
	private IBMIdCefLoginDialog cefLoginDialog = null;
	
	public RequestHandler(Component owner, LicenseManager licenseManager) {
		// Delegates with no login dialog, so successful loads reach the license manager only.
		this (owner, licenseManager, null);
	}
	
	public RequestHandler(Component owner, LicenseManager licenseManager, IBMIdCefLoginDialog cefLoginDialog) {
		LicenseManager.getLogger().logTrace("RequestHandler RequestHandler constructor called");
		cookieMgr= CefCookieManager.getGlobalManager();
		this.owner = owner;
		this.licenseManager = licenseManager;
		this.cefLoginDialog = cefLoginDialog;
	}

	@Override
	public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean user_gesture, boolean is_redirect) {
		LicenseManager.getLogger().logTrace("RequestHandler onBeforeBrowse called method="+request.getMethod());
		CefPostData postData = request.getPostData();
		if(postData!=null) {
			Vector<CefPostDataElement> vec = new Vector<CefPostDataElement>();
			postData.getElements(vec);
			Iterator<CefPostDataElement> itel = vec.iterator();
			while(itel.hasNext()) {
				CefPostDataElement cefPostDataElement = itel.next();
				int count = cefPostDataElement.getBytesCount();
				if(count>0) {
					byte readByte[] = new byte[count];
					if(cefPostDataElement.getBytes(count, readByte)>0) {
						String readString = new String(readByte);
						LicenseManager.getLogger().logTrace("RequestHandler onBeforeBrowse POST length=" + readString.length());

						if (readString.indexOf("ignore") > -1) {
							// Cancel the request
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// Inform the user
									JOptionPane.showMessageDialog(owner, "The request was rejected because you've entered \"ignore\" into the form.");
								}
							});
							// Stops at the first matching element, so later elements are not
							// examined.
							return true;
						}
						LicenseManager.getLogger().logTrace("onBeforeBrowse kjp kjp kjp readString length=" + readString.length());
					}
				}
			} 
		}
		return false;
	}
	
	@Override
	public boolean onOpenURLFromTab(CefBrowser browser, CefFrame frame, String target_url, boolean user_gesture) {
		return false;
	}

	@Override
	public CefResourceRequestHandler getResourceRequestHandler(CefBrowser browser, CefFrame frame, CefRequest request, 
			boolean isNavigation, boolean isDownload, String requestInitiator, BoolRef disableDefaultHandling) {
		LicenseManager.getLogger().logTrace("RequestHandler getResourceRequestHandler called");
		// Returning this for every request routes onBeforeResourceLoad, getResourceHandler,
		// onResourceResponse and onResourceLoadComplete to this same instance.
		return this;
	}

	@Override
	public boolean onBeforeResourceLoad(CefBrowser browser, CefFrame frame, CefRequest request) {
		LicenseManager.getLogger().logTrace("RequestHandler onBeforeResourceLoad called");
	    // Only POST bodies are read here, and every path returns false, so each request continues
	    // unchanged.
	    if (request.getMethod().equalsIgnoreCase("POST"))  {
	      String contentType = request.getHeaderByName("Content-Type");

	      CefPostData postData = request.getPostData();
			if(postData!=null) {
				Vector<CefPostDataElement> vec = new Vector<CefPostDataElement>();
				postData.getElements(vec);
				Iterator<CefPostDataElement> itel = vec.iterator();
				while(itel.hasNext()) {
					CefPostDataElement cefPostDataElement = itel.next();
					int count = cefPostDataElement.getBytesCount();
					if(count>0) {
						byte readByte[] = new byte[count];
						if(cefPostDataElement.getBytes(count, readByte)>0) {
							String str = new String(readByte).trim();
						}
					}
				} 
			}
	    return false;
	    }
	    return false;
	}
	
	@Override
	public CefResourceHandler getResourceHandler(CefBrowser browser, CefFrame frame, CefRequest request) {
		LicenseManager.getLogger().logTrace("RequestHandler getResourceHandler called");
		// Only URLs ending in foo.bar/ get a custom ResourceHandler; returning null lets the
		// browser load all other URLs normally.
		if (request.getURL().endsWith("foo.bar/")) {
			return new ResourceHandler();
		}
		return null;
	}

	@Override
	public boolean getAuthCredentials(CefBrowser browser, String originUrl, boolean isProxy, String host, int port, String realm, String scheme, CefAuthCallback callback) {
		LicenseManager.getLogger().logTrace("RequestHandler getAuthCredentials called");
		return true;
	}

	@Override
	public boolean onQuotaRequest(CefBrowser browser, String originUrl, long newSize, CefCallback callback) {
		LicenseManager.getLogger().logTrace("RequestHandler onQuotaRequest called");
		return false;
	}

	@Override
	public boolean onCertificateError(CefBrowser browser, CefLoadHandler.ErrorCode cert_error, String request_url, CefCallback callback) {
		LicenseManager.getLogger().logTrace("RequestHandler onCertificateError called");
		// Returning false means the request is cancelled on a certificate error instead of
		// continuing.
		return false;
	}

	@Override
	public void onPluginCrashed(CefBrowser browser, String pluginPath) {
		LicenseManager.getLogger().logTrace("RequestHandler onPluginCrashed called");
		LicenseManager.getLogger().logTrace("Plugin " + pluginPath + "CRASHED");
	}

	@Override
	public void onRenderProcessTerminated(CefBrowser browser, CefRequestHandler.TerminationStatus status) {
		LicenseManager.getLogger().logTrace("RequestHandler onRenderProcessTerminated called");
		LicenseManager.getLogger().logTrace("render process terminated: " + status);
	}

	@Override
	public boolean onResourceResponse(CefBrowser browser, CefFrame frame, CefRequest request, CefResponse response) {
		LicenseManager.getLogger().logTrace("RequestHandler onResourceResponse called");
		Map<String,String> map = new HashMap<String,String>();
		response.getHeaderMap(map);
		for(Map.Entry entry : map.entrySet()) {
		}
		browser.getUIComponent().getName();
		// Returning false leaves the request and the response unmodified.
		return false;
	}

	@Override
	public void onResourceLoadComplete(CefBrowser browser, CefFrame frame, CefRequest request, CefResponse response, CefURLRequest.Status status, long receivedContentLength) {
		LicenseManager.getLogger().logTrace("RequestHandler onResourceLoadComplete called");
		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp url=" + request.getURL());
		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp urlrequeststatus=" + status + " xxx=");
		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp status=" + response.getStatus() + " mime=" + response.getMimeType());
		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp start response");
		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp " + response);
		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp end response");

		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp response.getStatus()==200=" + (response.getStatus()==200));
		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp request.getURL()=" + request.getURL());
		LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp LicenseManager.getLicenseServerURL()=" + LicenseManager.getLicenseServerURL());
		// Only a 200 status triggers the header dump, the dialog notification and the page-text
		// parse; redirects and errors are only logged above.
		if(response.getStatus()==200) {
			LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp request url=" + request.getURL());
			LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp response=" + response.toString());
			LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp response content type=" + response.getMimeType() + " status=" + response.getStatus());
			
			 HashMap<String,String> map = new HashMap<String,String>();
			 response.getHeaderMap(map);
			 LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp start header");
			 Iterator headit = map.entrySet().iterator();
			 while (headit.hasNext()) {
				Map.Entry pair = (Map.Entry)headit.next();
				String key = (String)pair.getKey();
				// cookie values are session secrets and are not written to the log
				String val = "Set-Cookie".equalsIgnoreCase(key) ? "***" : (String)pair.getValue();
				LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp key=" + key + " value=" + val);
			}
			 LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp end header");
			 String cookiestr = map.get("Set-Cookie");
			 if(cookiestr!=null && cookiestr.length()>0) {
			 }
			 LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp start " + cookies.size() + " cookies");
			 int ci=0;
			 // Cookies gathered by MyCookieVisitor2 are listed here by name, domain and path, with
			 // their values masked in the same way as the Set-Cookie header.
			 for(CefCookie cc: cookies) {
				 ci++;
				LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp cookie count=" + ci + " name=" + cc.name);
				LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp cookie total=" + cookies.size() + " domain=" + cc.domain);
				LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp cookie path=" + cc.path);
				LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp cookie value=" + (cc.value == null ? null : "***"));
			 }
			 LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp start cookies");
			 if(cefLoginDialog!=null) {
				 // Handed over before the page-text parse starts, so the dialog gets the response
				 // even when no JSON is found later.
				 cefLoginDialog.setAuthenticatedResponse(response);
			 }
			 // Reads the page text and hands the embedded JSON object to the license manager
			 CefStringVisitor visitor = new CefStringVisitor() {
					@Override
					public void visit(String str) {
						LicenseManager.getLogger().logTrace("kjpvisit str length=" + str.length());
			            // Takes the text from the first { through the last }, so surrounding page
			            // text is dropped; for example, x{"a":1}y yields {"a":1}. With no { at
			            // all, kpos is -1 and nothing is parsed.
			            int kpos = str.indexOf("{");
			            int lpos = str.lastIndexOf("}")+1;
			        	if(kpos>=0 && lpos>=kpos) {
			        		String json = str.substring(kpos, lpos);
			        		LicenseManager.getLogger().logTrace("kjpvisit json length=" + json.length());
			                JSONObject jsonObj = null;
							try {
								jsonObj = JSONObject.parse(json);
								// If parse throws IOException, the trace is printed and the
								// license manager is not called for this load.
								licenseManager.processReceivedJSONMsg(jsonObj);
				        		LicenseManager.getLogger().logTrace("kjpvisit after json processed");
							} catch (IOException e) {
								e.printStackTrace();
							}
			        	}
			        	LicenseManager.getLogger().logTrace("RequestHandler kjpvisit exitting");
					}
			 };
		    if (browser != null) {
		    	if(visitor!=null) {
		    		// getText delivers the rendered page text rather than raw JSON, which is why
		    		// the visitor searches for the brace span.
		    		browser.getText(visitor);
		    	}
		    }

		    
			LicenseManager.getLogger().logTrace("onResourceLoadComplete kjpkjp 99");
		}

	}
	
	/**
	 * Appends each visited cookie to the shared cookies list and returns true to keep visiting;
	 * delete is never set, so no cookie is removed.
	 */
	private class MyCookieVisitor2 implements CefCookieVisitor {

		@Override
		public boolean visit(CefCookie cookie, int count, int total, BoolRef delete) {
			LicenseManager.getLogger().logTrace("RequestHandler cookie visit count=" + count + " name=" + cookie.name);
			LicenseManager.getLogger().logTrace("RequestHandler cookie visit total=" + total + " domain=" + cookie.domain);
			LicenseManager.getLogger().logTrace("RequestHandler cookie visit delete=" + delete + " path=" + cookie.path);
			LicenseManager.getLogger().logTrace("RequestHandler cookie visit value=" + (cookie.value == null ? null : "***"));
			cookies.add(cookie);
			return true;
		}
  }
}
