// Stand-in for Smack's XEP-0199 Ping packet, which smackx 3.2.1 lacks: an IQ with a ping child.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {
	@Override
	public String getChildElementXML() {
		return "<ping xmlns='urn:xmpp:ping'/>";
	}
}
