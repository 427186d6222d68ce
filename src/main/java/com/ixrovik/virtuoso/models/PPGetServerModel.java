package com.ixrovik.virtuoso.models;

/**
 * The server given for one service, e.g. the streaming server of a camera: its type, host, port
 * and whether it uses SSL ("true" or "false").
 */
public class PPGetServerModel {

    private String type;
    private String ssl;
    private String host;
    private String port;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSsl() {
        return ssl;
    }

    public void setSsl(String ssl) {
        this.ssl = ssl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
