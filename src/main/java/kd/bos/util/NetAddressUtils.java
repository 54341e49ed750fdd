/*
 * Finds and caches this machine's outward-facing IP address and host name, and offers helpers for
 * client addresses, free ports and the bind address. A class-locked init scans the network
 * interfaces once. It looks for IPv6 or IPv4 according to java.net.preferIPv6Addresses and stores
 * the result in static fields that getLocalIpAddress and getLocalHostName read. If no interface
 * qualifies, the JDK's local host address is used.
 */
package kd.bos.util;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.SystemUtils;

@SdkPublic
public class NetAddressUtils {
  /**
   * Read once at class load; it fixes which address family init looks for and which cached field
   * counts as already initialised.
   */
  private static final boolean isPreferIPv6 =
      Boolean.parseBoolean(SystemProperties.getWithEnv("java.net.preferIPv6Addresses"));
  /**
   * Volatile so getLocalIpAddress can return it without the class lock once init has published it.
   */
  private volatile static String sLocalIP;
  private static String sLocalHostName;

  private static InetAddress inet4Address;
  private static InetAddress inet6Address;

  private synchronized static void init() {
    if (isPreferIPv6) {
      if (inet6Address != null) {
        return;
      }
    } else {
      if (inet4Address != null) {
        return;
      }
    }
    try {
      Enumeration<NetworkInterface> networkInterfaces;
      // Outside Windows the interface list is walked in reverse. Each qualifying interface
      // overwrites the chosen address, so the last one visited wins: the first interface in the
      // JDK's order elsewhere, the last on Windows.
      if (!SystemUtils.IS_OS_WINDOWS) {
        List<NetworkInterface> netIFs = Collections.list(NetworkInterface.getNetworkInterfaces());
        Collections.reverse(netIFs);
        networkInterfaces = Collections.enumeration(netIFs);
      } else {
        networkInterfaces = NetworkInterface.getNetworkInterfaces();
      }
      while (networkInterfaces.hasMoreElements()) {
        NetworkInterface ni = networkInterfaces.nextElement();
        if (!isValidNI(ni)) {
          continue;
        }
        Enumeration<InetAddress> addresses = ni.getInetAddresses();
        while (addresses.hasMoreElements()) {
          InetAddress address = addresses.nextElement();
          if (isPreferIPv6) {
            if (isValidV6Address(address)) {
              inet6Address = address;
              // Leaves only this interface's address loop, so each interface contributes its first
              // valid address and later interfaces replace it.
              break;
            }
          } else {
            if (isValidV4Address(address)) {
              inet4Address = address;
              break;
            }
          }
        }
      }
      if (isPreferIPv6) {
        if (inet6Address == null) {
          inet6Address = InetAddress.getLocalHost();
        }
        sLocalIP = inet6Address.getHostAddress();

        // Strips an IPv6 scope suffix, e.g. 2001:db8::1%2 becomes 2001:db8::1.
        int delim = sLocalIP.indexOf('%');
        sLocalIP = delim < 0 ? sLocalIP : sLocalIP.substring(0, delim);

        sLocalHostName = inet6Address.getHostName();
      } else {
        if (inet4Address == null) {
          inet4Address = InetAddress.getLocalHost();
        }
        sLocalIP = inet4Address.getHostAddress();
        sLocalHostName = inet4Address.getHostName();
      }
    } catch (IOException e) {
      // Interface or local-host lookup failures surface as an Error, not a checked exception.
      throw new Error("Can't get ip address.", e);
    }
  }

  public static boolean isPreferIPv6() {
    return isPreferIPv6;
  }

  /**
   * The volatile field is tested without locking, and init re-checks under the lock.
   */
  public static String getLocalIpAddress() {
    if (sLocalIP != null) {
      return sLocalIP;
    }
    init();
    return sLocalIP;
  }

  /**
   * Synchronized on the same class lock as init, so the non-volatile host name written there is
   * visible here.
   */
  public synchronized static String getLocalHostName() {
    init();
    return sLocalHostName;
  }

  private static boolean isValidNI(NetworkInterface ni) throws SocketException {
    return !ni.isLoopback() && ni.isUp() && !ni.getName().startsWith("docker");
  }

  private static boolean isValidV4Address(InetAddress address) throws IOException {
    return !address.isAnyLocalAddress() && !address.isLinkLocalAddress() && !address.isLoopbackAddress() && address instanceof Inet4Address;
  }

  private static boolean isValidV6Address(InetAddress address) throws IOException {
    return !address.isAnyLocalAddress() && !address.isLinkLocalAddress() && !address.isLoopbackAddress() && !address.isSiteLocalAddress()
        && !address.isMulticastAddress() && address instanceof Inet6Address;
  }

  public final static String getRemoteHost(HttpServletRequest request) {
    // The header value is returned as found, without splitting a comma-separated chain. Each next
    // source is tried only when the previous one is null, empty or "unknown" in any case, ending
    // with the socket peer address.
    String ip = request.getHeader("X-Forwarded-For");
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
      ip = request.getHeader("Proxy-Client-IP");
    }
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
      ip = request.getHeader("WL-Proxy-Client-IP");
    }
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
      ip = request.getRemoteAddr();
    }
    if (ip == null || ip.length() == 0) {
      ip = "unknown";
    }
    return ip;
  }

  public static boolean isAvailable(int port) throws UnknownHostException {
    String ip = InetAddress.getLocalHost().getHostAddress();
    return !isPortUsed(ip, port);
  }

  private static boolean isPortUsed(String ip, int port) {
    try {
      try (Socket s = new Socket()) {
        // A connection accepted within 100 ms means something is listening; any failure, including
        // refusal or timeout, counts as free.
        s.connect(new InetSocketAddress(ip, port), 100);
        return true;
      }
    } catch (IOException e) {
      return false;
    }
  }

  public static int getAvailablePort(int startPort) throws IOException {
    // Probes ports from startPort up to 65534 in order, each by a connect attempt to the local
    // host address.
    for (int i = startPort; i < 65535; ++i) {
      if (isAvailable(i)) {
        return i;
      }
    }
    throw new IOException("Can't not find available port from " + startPort);
  }

  public static String getBindedHostIP() {
    String ip = System.getProperty("server.bind.ip", "0.0.0.0");
    if (ip != null && ip.length() > 0) {
      return ip;
    }
    return getLocalIpAddress();
  }


}
