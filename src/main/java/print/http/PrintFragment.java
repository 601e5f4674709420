/*
 * Builds its message as "name: domain code"; for example, "Denied", "host" and "42" give "Denied:
 * host 42".
 */
package print.http;

/**
 * Base of the print-release client's failures: the kind of failure, the server (domain) it came
 * from and the server's own status code, all in the message.
 */
public class PrintFragment extends Exception {
    public PrintFragment(String name, String domain, String code) {
        super(name + ": " + domain + " " + code);
    }
}
