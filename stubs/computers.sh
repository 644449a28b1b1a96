#!/usr/bin/env bash
# Runs stand-in computers (stubs/driver/StandInComputer.java), one per name, each in a network
# namespace of its own joined to this machine by the bridge thub0 (root; iproute2). It prints the
# discovery address to give the app, then each computer's text as it changes, until stopped.
# Usage: bash stubs/computers.sh PC1 PC2
set -eu
here=$(cd "$(dirname "$0")" && pwd)
pids=()
cleanup() {
  kill "${pids[@]}" 2>/dev/null || true
  for ns in $(ip netns list | awk '/^thub-/ {print $1}'); do
    ip -n "$ns" link del eth0 2>/dev/null || true
    ip netns del "$ns"
  done
  ip link del thub0 2>/dev/null || true
}
cleanup
trap cleanup EXIT
trap 'exit 0' TERM INT
ip link add thub0 type bridge
ip addr add 10.203.0.1/24 brd + dev thub0
ip link set thub0 up
i=0
for name in "$@"; do
  i=$((i + 1))
  ip netns add "thub-$name"
  ip link add "thubv$i" type veth peer name eth0 netns "thub-$name"
  ip link set "thubv$i" master thub0 up
  ip -n "thub-$name" addr add "10.203.0.$((10 + i))/24" brd + dev eth0
  ip -n "thub-$name" link set eth0 up
  ip -n "thub-$name" link set lo up
  ip netns exec "thub-$name" java "$here/driver/StandInComputer.java" "$name" &
  pids+=($!)
done
echo "discovery.address=10.203.0.255"
sleep infinity &
pids+=($!)
wait
