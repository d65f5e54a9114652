#!/bin/sh
# Test hosts for the stand-ins (not part of the app): the network namespace "icetrain", joined to
# this machine by a veth pair whose end here is named wlan0, the phone's Wi-Fi on the coach
# network. This machine (the phone in Robolectric) is 10.77.0.1; inside the
# namespace the train's server stand-in is 10.77.0.2 and a co-passenger's phone is 10.77.0.3.
# Usage: sh stubs/train-net.sh up|down   (needs root)
set -e
case "$1" in
  up)
    ip netns del icetrain 2>/dev/null || true
    ip link del wlan0 2>/dev/null || true
    ip netns add icetrain
    ip link add wlan0 type veth peer name ice1
    ip link set ice1 netns icetrain
    ip addr add 10.77.0.1/24 dev wlan0
    ip link set wlan0 up
    ip -n icetrain addr add 10.77.0.2/24 dev ice1
    ip -n icetrain addr add 10.77.0.3/24 dev ice1
    ip -n icetrain link set ice1 up
    ip -n icetrain link set lo up
    ;;
  down)
    ip netns del icetrain 2>/dev/null || true
    ip link del wlan0 2>/dev/null || true
    ;;
  *)
    echo "usage: $0 up|down" >&2
    exit 2
    ;;
esac
