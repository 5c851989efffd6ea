// Stand-in for the IGAWorks SDK's APUpdateLog: the SDK version sent with requests.
package com.igaworks.adpopcorn.cores.common;

public class APUpdateLog {
	public static final String SDK_VERSION = "stand-in";
}
