package com.torvinor.framework.http

/**
 * The same URL change for the Java HTTP stacks (HttpUtils, OkhttpHelper).
 */
class ChangeUrlInterceptor : OfficialChangeUrlInterceptor()
