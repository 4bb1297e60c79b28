/*
 * Holds one process-wide OkHttpClient, created on the first getInstance() call. Its SSL socket
 * factory is backed by the platform's default trust manager. BnHttpHelper derives per-request
 * clients from it with newBuilder().
 */
package com.jaltano.sdk.network;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class OkHttpClientManager {

    private OkHttpClient okHttpClient;

    public static OkHttpClientManager getInstance() {
        if(okHttpClientManager == null){
            synchronized(OkHttpClientManager.class) {
                // Checked again inside the lock so that two threads racing on first use create
                // only one manager.
                if(okHttpClientManager == null) {
                    okHttpClientManager = new OkHttpClientManager();
                }
            }
        }

        return okHttpClientManager;
    }

    private OkHttpClientManager(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // If SSL setup throws, the exception is swallowed and the client keeps OkHttp's default
        // socket factory.
        setSSL(builder);

        okHttpClient = builder.build();
    }

    public static OkHttpClientManager okHttpClientManager;

    private void setSSL(OkHttpClient.Builder builder){
        try{
            // verify server certificates against the system trust store
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sc.getSocketFactory(), trustManager);
        }catch(Throwable e){
        }
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
