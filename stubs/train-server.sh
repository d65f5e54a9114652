#!/bin/sh
# Starts the train's server stand-in (not part of the app) at 10.77.0.2 in the test hosts'
# namespace, with the sample catalogue; type its commands on standard input. The namespace is
# removed when it stops. Needs root.   Usage: sh stubs/train-server.sh [catalogue-folder]
cd "$(dirname "$0")"
sh train-net.sh up
trap 'sh train-net.sh down' EXIT
ip netns exec icetrain java TrainServer.java "${1:-catalogue}" 10.77.0.2
