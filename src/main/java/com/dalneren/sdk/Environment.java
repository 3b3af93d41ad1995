/*
 * Names the two gateways the SDK can talk to, each with a display name and an endpoint. getUrl and
 * getEnvironment map a display name back to one of them and return null when none matches.
 */
package com.dalneren.sdk;

public enum Environment {

    WORK("生产", "https://api.payment.example/pos/gateway.do"),

    QA("QA", "http://192.168.1.76:8081/front_sys/pos/gateway.do");

    private String envName;
    private String envUrl;

    private Environment(String name, String url) {
        this.envName = name;
        // If the JVM property gateway.url is set, it replaces the URL of both constants when the
        // enum loads, so WORK and QA then point to the same endpoint.
        this.envUrl = System.getProperty("gateway.url", url);
    }

    public static String getUrl(String envName) {
        for (Environment env : Environment.values()) {
            if (envName.equals(env.getEnvName())) {
                return env.getEnvUrl();
            }
        }
        return null;
    }

    public static Environment getEnvironment(String envName) {
        for (Environment env : Environment.values()) {
            if (envName.equals(env.getEnvName())) {
                return env;
            }
        }
        return null;
    }

    public String getEnvName() {
        return envName;
    }

    public void setEnvName(String envName) {
        this.envName = envName;
    }

    public String getEnvUrl() {
        return envUrl;
    }

    public void setEnvUrl(String envUrl) {
        this.envUrl = envUrl;
    }
}
