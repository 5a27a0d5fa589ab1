// Stand-in for the conference SDK: TLS settings for joining (kept, not used).
package com.intel.webrtc.conference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public class ConnectionOptions {
    SSLContext sslContext;
    HostnameVerifier hostnameVerifier;

    public void setSslContext(SSLContext sslContext) { this.sslContext = sslContext; }
    public void setHostnameVerifier(HostnameVerifier verifier) { hostnameVerifier = verifier; }
}
