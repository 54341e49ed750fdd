/*
 * Builds HttpServletRequest objects backed by a JDK dynamic proxy for the utility tests, answering
 * four getters from fixed values.
 */
package kd.bos.util;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Requests as a servlet container would hand them in, for the tests.
 */
final class TestRequests {

    static HttpServletRequest create(Map<String, String> headers, String serverName, String contextPath, String remoteAddr) {
        // The handler dispatches on the method name only, so overloads with the same name share
        // one answer.
        return (HttpServletRequest) Proxy.newProxyInstance(TestRequests.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHeader":
                            // Header lookup is a plain map get: names match case-sensitively and
                            // missing ones give null.
                            return headers.get(args[0]);
                        case "getServerName":
                            return serverName;
                        case "getContextPath":
                            return contextPath;
                        case "getRemoteAddr":
                            return remoteAddr;
                        default:
                            // Every other call throws, including toString, equals and hashCode,
                            // which the proxy also routes here. So a test notices when the code
                            // under test needs more of the request.
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
