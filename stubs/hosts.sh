#!/usr/bin/env bash
# Stand-in network, not part of PDP: two hosts on one machine, network namespaces pdpA
# (10.77.0.1) and pdpB (10.77.0.2), each with an eth0 linked to the other's, so that nothing a
# PDP sends leaves on this machine's own interfaces. Running it twice is harmless.
set -e
[ -e /run/netns/pdpA ] || ip netns add pdpA
[ -e /run/netns/pdpB ] || ip netns add pdpB
if ! ip -n pdpA link show eth0 >/dev/null 2>&1; then
  ip link add pdpAeth0 type veth peer name pdpBeth0
  ip link set pdpAeth0 netns pdpA name eth0
  ip link set pdpBeth0 netns pdpB name eth0
fi
for h in "pdpA 10.77.0.1" "pdpB 10.77.0.2"; do
  set -- $h
  ip -n $1 link set lo up
  ip -n $1 link set eth0 up
  ip -n $1 addr replace $2/24 dev eth0
  ip -n $1 route replace 224.0.0.0/4 dev eth0
done
