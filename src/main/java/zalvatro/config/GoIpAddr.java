package zalvatro.config;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

// Parses and represents a Go (Golang-style) IP address and port
// Supports both IPv4 and IPv6 addresses, with required port handling
public class GoIpAddr {
    private final InetAddress address;
    private final int port;

    public GoIpAddr(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    /**
     * Parses a Go (Golang-style) address string into a GoIpAddr instance.
     * Supports both IPv4 and IPv6 addresses.
     * <p>
     * Rules:
     * - The port is always required.
     * - IPv6 must be enclosed in square brackets (e.g., [fc00::1]:53).
     * - IPv4 and hostname format: <host>:<port> (e.g., 127.0.0.1:8080, example.com:443).
     * - A host that cannot be resolved results in an Exception.
     */
    public static GoIpAddr parseGoAddress(String s) throws Exception {
        if (s == null || s.trim().isEmpty()) {
            throw new IllegalArgumentException("Address is null or empty");
        }

        String hostPart; // IPv4, IPv6, or hostname
        String portPart; // Port number as string

        // Handle IPv6 address wrapped in square brackets
        if (s.startsWith("[")) {
            // The first closing bracket ends the host, so "[fc00::1]:53" gives host "fc00::1" and
            // port "53".
            int bracketEnd = s.indexOf(']');
            if (bracketEnd == -1) {
                throw new IllegalArgumentException("Invalid IPv6 address format");
            }
            hostPart = s.substring(1, bracketEnd); // Extract IPv6 address inside brackets
            String afterBracket = s.substring(bracketEnd + 1);

            // Ensure a port is specified after IPv6 address
            if (!afterBracket.startsWith(":")) {
                throw new IllegalArgumentException("Port not specified after IPv6 address");
            }
            portPart = afterBracket.substring(1); // Extract port after ':'
        } else {
            // Handle IPv4 or hostname format
            int lastColon = s.lastIndexOf(':');
            if (lastColon == -1) {
                throw new IllegalArgumentException("Missing port in address");
            }
            hostPart = s.substring(0, lastColon);  // Extract hostname or IPv4
            portPart = s.substring(lastColon + 1); // Extract port
        }

        // Parse port number
        int port;
        try {
            // An empty port, as in "host:", is rejected here as an invalid number.
            port = Integer.parseInt(portPart);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid port number");
        }
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("Invalid port number");
        }

        // Resolve hostname or IP address to InetAddress
        InetAddress inetAddress;
        try {
            // A literal IP is used as is, while a hostname triggers a blocking DNS lookup. An
            // empty host, as in ":53", yields the loopback address.
            inetAddress = InetAddress.getByName(hostPart);
        } catch (UnknownHostException e) {
            // A lookup failure is rethrown as a plain Exception carrying the host text, which is
            // why the method declares Exception.
            throw new Exception("Unable to resolve host: " + hostPart);
        }

        return new GoIpAddr(inetAddress, port);
    }

    /**
     * Returns the textual IP address of the resolved host.
     */
    public String getHost() {
        // Returns the numeric address, not the hostname that was parsed.
        return address.getHostAddress();
    }

    /**
     * Returns the parsed port number.
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns a Go-style address string representation.
     * IPv6 addresses are enclosed in square brackets (e.g., [fc00::1]:53).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Add brackets for IPv6 addresses, else leave as-is
        if (address instanceof Inet6Address) {
            // The brackets keep the IPv6 colons apart from the port, matching the bracketed form
            // parseGoAddress accepts.
            sb.append("[").append(address.getHostAddress()).append("]");
        } else {
            sb.append(address.getHostAddress());
        }

        // Append the port
        sb.append(":").append(port);

        return sb.toString();
    }
}
