/*
 * Stand-in for the remote-config server, which is not here: a small HTTP server on this machine
 * that answers each request with a new client id (client-1, client-2, ...) and keeps the bodies it received.
 */
package org.config.remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigServer {

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final AtomicInteger clientIds = new AtomicInteger();

    public ConfigServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(ConfigRequest.readAll(exchange.getRequestBody()));
                byte[] answer = ("client-" + clientIds.incrementAndGet()).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The bodies of the requests received so far, oldest first.
     */
    public List<String> getRequests() {
        return requests;
    }
}
