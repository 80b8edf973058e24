/*
 * Runs one embedded MQTT broker per JVM for the tests and records which client subscribed to which
 * topic filter. url() starts the broker on the first call only, on a port the OS has just handed
 * out. It also registers an interceptor that adds an entry on each subscribe and drops all of a
 * client's entries when it disconnects or loses its connection. subscribed() reads that shared
 * set, and publish() sends through the started broker, so url() must run first.
 */
package com.dorredor.moa.mqtt;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The MQTT broker of the tests and the start command: moquette (io.moquette:moquette-broker from Maven Central) on a
 * free loopback port, started once a JVM. url() starts it and gives what the setting MqttService.SAVE_MQTT_HOST
 * takes; subscribed(topic) tells that a client has subscribed to topic; publish(topic, text) sends to its subscribers.
 */
public final class LocalBroker {
    private static Server server;
    private static String url;
    /**
     * Each entry is the client id and the topic filter joined by one space; the set is concurrent
     * because the interceptor adds to it while tests poll it.
     */
    private static final Set<String> subscriptions = ConcurrentHashMap.newKeySet(); // "clientId topic"

    /**
     * Synchronized so that concurrent first calls start only one broker; later calls return the
     * stored url.
     */
    public static synchronized String url() throws IOException {
        if (server == null) {
            int port;
            // Port 0 lets the OS pick a free loopback port; the socket closes at once so the
            // broker can bind that port.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
            // Plain TCP on loopback with no websocket, no persistence and anonymous clients
            // allowed, so the app connects without credentials.
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(port));
            p.setProperty("websocket_port", "disabled");
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("telemetry_enabled", "false");
            p.setProperty("netty.epoll", "false");
            Server s = new Server();
            s.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
                @Override public String getID() { return "LocalBroker"; }
                @Override public void onSessionLoopError(Throwable error) { error.printStackTrace(); }
                @Override public void onSubscribe(InterceptSubscribeMessage m) { subscriptions.add(m.getClientID() + " " + m.getTopicFilter()); }
                // The space after the client id keeps the removal of client "a" from dropping
                // entries of client "ab".
                @Override public void onDisconnect(InterceptDisconnectMessage m) { subscriptions.removeIf(e -> e.startsWith(m.getClientID() + " ")); }
                @Override public void onConnectionLost(InterceptConnectionLostMessage m) { subscriptions.removeIf(e -> e.startsWith(m.getClientID() + " ")); }
            }));
            server = s;
            url = "tcp://127.0.0.1:" + port;
        }
        return url;
    }

    /**
     * Compares topic filters exactly: entry "c1 2001" answers true for "2001", but a wildcard
     * filter such as "20/#" does not match "2001".
     */
    public static boolean subscribed(String topic) {
        return subscriptions.stream().anyMatch(e -> e.endsWith(" " + topic));
    }

    /**
     * Sends at QoS 1 and not retained, so a message sent before a client subscribes is not kept
     * for it; this is why tests wait on subscribed() first.
     */
    public static void publish(String topic, String text) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8)).build(), "LocalBroker");
    }
}
