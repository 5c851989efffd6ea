// Stand-in for the IGAWorks SDK's RequestState: the pending-reward key of the latest request.
package com.igaworks.adpopcorn.cores.state;

public class RequestState {
	public static String pendingKey;
}
