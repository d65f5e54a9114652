// Stand-in for the train's server (not part of the app; the real server is not here).
// It speaks the app's protocol from the files of a catalogue folder:
//   UDP 3333  discovery "server@..."      -> pushes the catalogue to the sender's TCP 6666
//   TCP 7777  one message per connection  -> getfile, washroom status, rooms, PowerBall tickets
//   TCP 6669  the stewards' app           -> prints each service request with the steward's address
// Lines on standard input make the train act: alarm <5KM|10KM|1KM> <code>, distance <km> <place>,
// washroom <0|1> (the state requests are answered with), steward <ip> [name],
// draw [six numbers] (random unless given), drop (cut the next catalogue push halfway),
// corrupt (send the next catalogue's archive in full but as zeros),
// stall (send half of the next file, then hold the connection),
// announce (sends "serverIp@@<address>" to UDP 2700 of the coach network's broadcast address).
// It answers on the address a request came from. Usage: java TrainServer.java <folder> <address>
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class TrainServer {
    static Path folder;
    static String self;
    static final Set<InetAddress> clients = Collections.synchronizedSet(new LinkedHashSet<>());
    static final List<String[]> rooms = Collections.synchronizedList(new ArrayList<>()); // game, ip, name, session
    static final Map<InetAddress, String[]> tickets = Collections.synchronizedMap(new LinkedHashMap<>());
    static volatile String washroom = "0";
    static volatile boolean dropNext, stallNext, corruptNext;
    static int nextSession = 1;

    public static void main(String[] args) throws Exception {
        folder = Paths.get(args[0]).toAbsolutePath().normalize();
        self = args[1];
        InetAddress bind = InetAddress.getByName(self);
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(bind, 3333));
        ServerSocket requests = new ServerSocket(7777, 50, bind);
        ServerSocket stewards = new ServerSocket(6669); // every steward host of the namespace
        thread(() -> { for (;;) discovery(udp); });
        thread(() -> { for (;;) { Socket s = requests.accept(); thread(() -> request(s)); } });
        thread(() -> { for (;;) { Socket s = stewards.accept(); thread(() -> log("steward " + s.getLocalAddress().getHostAddress() + " " + readMessage(s))); } });
        log("ready " + self);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try { command(line.trim().split("\\s+")); } catch (Exception e) { log("error " + e); }
        }
        System.exit(0);
    }

    interface Body { void run() throws Exception; }

    static void thread(Body body) {
        new Thread(() -> { try { body.run(); } catch (Exception e) { log("error " + e); } }).start();
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static String readMessage(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        StringBuilder text = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\r'; ) text.append((char) c);
        return text.toString();
    }

    static void discovery(DatagramSocket udp) throws Exception {
        byte[] data = new byte[2048];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        udp.receive(packet);
        String message = new String(data, 0, packet.getLength(), StandardCharsets.UTF_8);
        log("discovery " + packet.getAddress().getHostAddress() + " " + message);
        if (message.startsWith("server@")) {
            clients.add(packet.getAddress());
            thread(() -> pushCatalogue(packet.getAddress()));
        }
    }

    static void pushCatalogue(InetAddress client) throws Exception {
        List<String> train = Files.readAllLines(folder.resolve("train.txt"));
        StringJoiner codes = new StringJoiner("$"), names = new StringJoiner("$"), arrivals = new StringJoiner("$"), departures = new StringJoiner("$");
        for (String stop : train.subList(2, train.size())) {
            if (stop.isBlank()) continue;
            String[] f = stop.split("\\|");
            codes.add(f[0]); names.add(f[1]); arrivals.add(f[2]); departures.add(f[3]);
        }
        StringJoiner stewardList = new StringJoiner(",", "[", "]");
        for (String name : Files.readAllLines(folder.resolve("stewards.txt"))) {
            if (!name.isBlank()) stewardList.add("{\"steward_name\":\"" + name.trim() + "\",\"steward_ip\":\"" + self + "\"}");
        }
        StringJoiner services = new StringJoiner(",", "[", "]");
        for (String service : Files.readAllLines(folder.resolve("services.txt"))) {
            if (!service.isBlank()) services.add("{\"service_name\":\"" + service.trim() + "\"}");
        }
        String catalogue = new String(Files.readAllBytes(folder.resolve("catalogue.json")), StandardCharsets.UTF_8).replaceAll("\\s*\\n\\s*", "");
        String message = "response@" + self + "@" + catalogue + "@" + train.get(0).trim() + "@" + train.get(1).trim() + "@" + codes + "@" + names
                + "@" + arrivals + "@" + departures + "@" + stewardList + "@" + services;
        byte[] zip = zip("image", "ads", "big_ads");
        boolean drop = dropNext;
        dropNext = false;
        if (corruptNext) {
            corruptNext = false;
            Arrays.fill(zip, (byte) 0);
        }
        try (Socket s = new Socket(client, 6666); DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            out.writeLong(zip.length);
            out.writeUTF(message);
            out.write(zip, 0, drop ? zip.length / 2 : zip.length);
            out.flush();
        }
        log((drop ? "catalogue cut " : "catalogue sent ") + client.getHostAddress() + " " + zip.length + " bytes");
    }

    static byte[] zip(String... dirs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String dir : dirs) {
                if (!Files.isDirectory(folder.resolve(dir))) continue;
                try (DirectoryStream<Path> files = Files.newDirectoryStream(folder.resolve(dir))) {
                    for (Path file : files) {
                        zip.putNextEntry(new ZipEntry(dir + "/" + file.getFileName()));
                        zip.write(Files.readAllBytes(file));
                        zip.closeEntry();
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    static void request(Socket s) throws Exception {
        try (s) {
            InetAddress from = s.getInetAddress();
            String message = readMessage(s);
            log("got " + from.getHostAddress() + " " + message);
            clients.add(from);
            String[] f = message.split("@@");
            if (message.startsWith("getfile@")) {
                Path file = folder.resolve(message.split("@")[2]).normalize();
                if (file.startsWith(folder) && Files.isRegularFile(file)) {
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    byte[] bytes = Files.readAllBytes(file);
                    out.writeLong(bytes.length);
                    boolean stall = stallNext;
                    stallNext = false;
                    out.write(bytes, 0, stall ? bytes.length / 2 : bytes.length);
                    out.flush();
                    if (stall) {
                        log("stalled " + from.getHostAddress() + " " + file.getFileName());
                        while (s.getInputStream().read() != -1) { } // until the phone hangs up
                    }
                    log("file " + from.getHostAddress() + " " + folder.relativize(file) + (stall ? " cut" : " sent"));
                } else {
                    log("no file " + message.split("@")[2]);
                }
            } else if (message.startsWith("requestWashroomStatus@")) {
                push(from, "washroomStatus@" + washroom);
            } else if (message.startsWith("gameReqNew@@")) {
                synchronized (rooms) {
                    rooms.removeIf(r -> r[0].equals(f[1]) && r[1].equals(from.getHostAddress()));
                    rooms.add(new String[]{f[1], from.getHostAddress(), f[3], Integer.toString(nextSession++)});
                }
            } else if (message.startsWith("gameReqJoin@@")) {
                StringJoiner list = new StringJoiner(",", "[", "]");
                synchronized (rooms) {
                    for (String[] r : rooms) {
                        if (!r[0].equals(f[1])) continue;
                        list.add("{\"client_name\":\"" + r[2] + "\",\"client_IP\":\"" + r[1] + "\","
                                + (r[0].equals("chat") ? "\"session_id\":\"" + r[3] + "\"}" : "\"game_name\":\"" + r[0] + "\"}"));
                    }
                }
                push(from, "gameJoinResp@@" + f[1] + "@@" + list);
            } else if (message.startsWith("powerBallJoin@@")) {
                tickets.put(from, f);
            }
        }
    }

    static void push(InetAddress to, String message) {
        try (Socket s = new Socket(to, 6667)) {
            s.getOutputStream().write((message + "\r").getBytes(StandardCharsets.UTF_8));
            s.shutdownOutput();
            s.getInputStream().read(); // the phone closes once it has handed the message on
            log("pushed " + to.getHostAddress() + " " + message);
        } catch (IOException e) {
            log("push failed " + to.getHostAddress() + " " + e);
        }
    }

    static void pushAll(String message) {
        for (InetAddress client : new ArrayList<>(clients)) push(client, message);
    }

    static void command(String[] c) throws IOException {
        String trainNo = Files.readAllLines(folder.resolve("train.txt")).get(0).trim();
        switch (c[0]) {
            case "alarm": pushAll("alarm@" + trainNo + "@" + c[1] + "@" + c[2]); break;
            case "distance": pushAll("distance@" + trainNo + "@" + c[1] + "@" + c[2]); break;
            case "washroom": washroom = c[1]; log("washroom " + washroom); break;
            case "steward": pushAll("newSteward@{\"steward_ip\":\"" + c[1] + "\",\"steward_name\":\"" + (c.length > 2 ? c[2] : "Steward") + "\"}"); break;
            case "drop": dropNext = true; log("next catalogue push will be cut"); break;
            case "stall": stallNext = true; log("next file will stall halfway"); break;
            case "corrupt": corruptNext = true; log("next catalogue archive will be zeros"); break;
            case "announce": announce(); break;
            case "draw": draw(Arrays.copyOfRange(c, 1, c.length)); break;
            default: log("unknown command " + String.join(" ", c));
        }
    }

    static void announce() throws IOException {
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(self), 0))) {
            udp.setBroadcast(true);
            byte[] message = ("serverIp@@" + self).getBytes(StandardCharsets.UTF_8);
            udp.send(new DatagramPacket(message, message.length, InetAddress.getByName("10.77.0.255"), 2700));
        }
        log("announced " + self);
    }

    /**
     * Draws five balls and a power ball from 1..59 (or takes the six given) and tells each ticket
     * holder how it did.
     */
    static void draw(String[] given) {
        List<Integer> balls = new ArrayList<>();
        for (int i = 1; i <= 59; i++) balls.add(i);
        Collections.shuffle(balls);
        List<Integer> drawn = balls.subList(0, 6);
        if (given.length == 6) {
            drawn = new ArrayList<>();
            for (String n : given) drawn.add(Integer.valueOf(n));
        }
        StringJoiner numbers = new StringJoiner("@");
        for (Integer n : drawn) numbers.add(n.toString());
        log("drawn " + numbers);
        for (Map.Entry<InetAddress, String[]> ticket : new ArrayList<>(tickets.entrySet())) {
            String[] f = ticket.getValue(); // powerBallJoin, ip, mobile, name, power, b1@b2@b3@b4@b5
            int matched = 0;
            for (String ball : f[5].split("@")) if (drawn.subList(0, 5).contains(Integer.valueOf(ball))) matched++;
            boolean power = Integer.valueOf(f[4]).equals(drawn.get(5));
            String result = matched == 0 && !power ? "Better Luck Next Time"
                    : f[3] + ", you matched " + matched + (power ? " and the power ball" : "");
            push(ticket.getKey(), "powerBallDrawnNumber@@" + numbers + "@@" + result);
        }
    }
}
