/*
 * Starts external programs for the Robolectric tests on a private network and talks to each of
 * them line by line. The constructor runs stubs/train-net.sh with up, then launches the server
 * program inside the icetrain network namespace through ip netns exec with the test JVM's own
 * java, and blocks until that program prints a line starting with "ready". A daemon thread of each
 * StandIn collects its output into a list that count, saw and last scan by prefix, while type
 * writes to its standard input. close destroys every process started through inNamespace, then
 * runs the script with down.
 */
package com.ralvatix.ice;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The test hosts: the namespace of stubs/train-net.sh with the stand-ins of stubs/ running in it,
 * each driven by its standard input and heard through its standard output.
 */
public final class TrainNet implements Closeable {

    /**
     * Addresses inside the namespace for the phone under test, the server program and the
     * co-passenger program; OnTheTrain passes SERVER to the phone as its discovery broadcast
     * address.
     */
    public static final String PHONE = "10.77.0.1";
    public static final String SERVER = "10.77.0.2";
    public static final String CO_PASSENGER = "10.77.0.3";

    /** One stand-in process. */
    public static final class StandIn {
        private final Process process;
        private final Writer input;
        /**
         * A CopyOnWriteArrayList because the reader thread appends while the test thread iterates
         * in count and last; each iteration works on a snapshot and never throws
         * ConcurrentModificationException.
         */
        private final List<String> output = new CopyOnWriteArrayList<>();

        StandIn(String... command) throws IOException {
            // Standard error is merged into standard output, so error text is also recorded and
            // can match a prefix.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            input = new OutputStreamWriter(process.getOutputStream());
            // Echoes each line to the test console and records it; the loop ends at end of stream,
            // when the process exits or is destroyed, and read errors end it silently.
            Thread reader = new Thread(() -> {
                try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = lines.readLine()) != null; ) {
                        System.out.println("[stand-in] " + line);
                        output.add(line);
                    }
                } catch (IOException ignored) {
                }
            });
            // A daemon, so a reader blocked on a live process does not keep the test JVM from
            // exiting.
            reader.setDaemon(true);
            reader.start();
        }

        /** Types a line on the stand-in's standard input. */
        public void type(String line) throws IOException {
            // The writer buffers, so without the flush the line may never reach the process.
            input.write(line + "\n");
            input.flush();
        }

        /** How many lines it printed that start with the prefix. */
        public int count(String prefix) {
            // Counts over every line printed so far; for lines "got a", "ready", "got b",
            // count("got ") is 2.
            return (int) output.stream().filter(line -> line.startsWith(prefix)).count();
        }

        public boolean saw(String prefix) {
            return count(prefix) > 0;
        }

        /**
         * Scans the whole list and keeps the latest match; null when no line matches.
         */
        public String last(String prefix) {
            String found = null;
            for (String line : output) {
                if (line.startsWith(prefix)) {
                    found = line;
                }
            }
            return found;
        }
    }

    public final StandIn server;
    private final List<StandIn> standIns = new CopyOnWriteArrayList<>();

    private TrainNet() throws Exception {
        run("sh", "stubs/train-net.sh", "up");
        // Started through inNamespace so close destroys it too; it gets the catalogue folder and
        // its own address.
        server = inNamespace("stubs/TrainServer.java", "stubs/catalogue", SERVER);
        // Throws an AssertionError from the constructor if ready does not appear within about 30
        // seconds.
        waitFor(server, "ready");
    }

    /** Creates the namespace and starts the train's server stand-in in it. */
    public static TrainNet start() throws Exception {
        return new TrainNet();
    }

    /** Starts the co-passenger's phone stand-in, named Ravi. */
    public StandIn coPassenger() throws Exception {
        // Gets its own address, the server's address and the name it shows to others.
        StandIn phone = inNamespace("stubs/CoPassenger.java", CO_PASSENGER, SERVER, "Ravi");
        waitFor(phone, "ready");
        return phone;
    }

    /** Starts another stand-in (a single-file Java program of stubs/) in the namespace. */
    public StandIn inNamespace(String... program) throws IOException {
        String[] command = new String[5 + program.length];
        command[0] = "ip";
        command[1] = "netns";
        command[2] = "exec";
        command[3] = "icetrain";
        command[4] = System.getProperty("java.home") + "/bin/java";
        System.arraycopy(program, 0, command, 5, program.length);
        StandIn standIn = new StandIn(command);
        // Kept so close can destroy it.
        standIns.add(standIn);
        return standIn;
    }

    /**
     * Polls every 50 ms without idling the Android main looper, so it only suits waits that need
     * nothing from the app; fails after about 30 seconds.
     */
    public static void waitFor(StandIn standIn, String prefix) throws InterruptedException {
        for (int waited = 0; !standIn.saw(prefix); waited += 50) {
            if (waited > 30000) {
                throw new AssertionError("stand-in never printed " + prefix);
            }
            Thread.sleep(50);
        }
    }

    /**
     * inheritIO sends the script's output to the test console; a nonzero exit becomes an
     * IOException naming the command.
     */
    private static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed");
        }
    }

    @Override
    public void close() throws IOException {
        for (StandIn standIn : standIns) {
            standIn.process.destroy();
        }
        try {
            run("sh", "stubs/train-net.sh", "down");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
