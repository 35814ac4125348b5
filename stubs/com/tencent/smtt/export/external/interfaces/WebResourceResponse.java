/*
 * Stand-in for Tencent's X5 web renderer (com.tencent.smtt), which is not served: the response
 * type that the web view clients are typed with.
 */
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
}
