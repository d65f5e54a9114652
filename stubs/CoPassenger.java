// Stand-in for a co-passenger's phone running the app (not part of the app). It prints every
// message it gets on TCP 7777 (from other phones) and 6667 (pushed by the train's server), and
// sends what is typed on its standard input:
//   room <chat|ttt>            create a room at the train's server
//   rooms <chat|ttt>           ask the server for its rooms (the list arrives on 6667)
//   send <address> <message>   send a message to that phone
//   reply <message>            send a message to the phone the last message came from
// Usage: java CoPassenger.java <own-address> <server-address> <name>
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;

public class CoPassenger {
    static String self, server, name;
    static volatile InetAddress lastSender;

    public static void main(String[] args) throws Exception {
        self = args[0];
        server = args[1];
        name = args[2];
        listen(7777, "got");
        listen(6667, "pushed");
        System.out.println("ready " + self);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] c = line.trim().split(" ", 2);
            try {
                switch (c[0]) {
                    case "room": send(InetAddress.getByName(server), "gameReqNew@@" + c[1] + "@@" + self + "@@" + name); break;
                    case "rooms": send(InetAddress.getByName(server), "gameReqJoin@@" + c[1] + "@@" + self + "@@" + name); break;
                    case "send": String[] to = c[1].split(" ", 2); send(InetAddress.getByName(to[0]), to[1]); break;
                    case "reply": send(lastSender, c[1]); break;
                    default: System.out.println("unknown command " + line);
                }
            } catch (Exception e) {
                System.out.println("error " + e);
            }
        }
        System.exit(0);
    }

    static void listen(int port, String label) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName(self));
        new Thread(() -> {
            for (;;) {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder text = new StringBuilder();
                    for (int ch; (ch = in.read()) != -1 && ch != '\r'; ) text.append((char) ch);
                    if (port == 7777) lastSender = s.getInetAddress();
                    System.out.println(label + " " + s.getInetAddress().getHostAddress() + " " + text);
                } catch (IOException e) {
                    System.out.println("error " + e);
                }
            }
        }).start();
    }

    static void send(InetAddress to, String message) throws IOException {
        try (Socket s = new Socket(to, 7777, InetAddress.getByName(self), 0)) {
            s.getOutputStream().write((message + "\r").getBytes(StandardCharsets.US_ASCII));
        }
        System.out.println("sent " + to.getHostAddress() + " " + message);
    }
}
