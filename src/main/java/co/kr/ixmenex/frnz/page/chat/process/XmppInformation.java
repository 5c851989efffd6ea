package co.kr.ixmenex.frnz.page.chat.process;

/**
 * XMPP server host, with the standard client port 5222 and the SSL port 5223.
 */
public interface XmppInformation {
    String HOST = "chat.example";
    int PORT_DEFAULT = 5222;
    int PORT_SSL = 5223;
}
