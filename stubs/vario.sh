#!/usr/bin/env bash
# Stand-in vario (not the instrument): puts VarioStandIn on a pseudo-terminal, linked at the path
# given, with Debian's socat, so that the program's serial code opens it as a port.
# Usage: stubs/vario.sh LINK [DATA_FILE]   (the data file defaults to stubs/sample-vario.txt)
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$(dirname "$1")"
classes=$(mktemp -d)
javac -d "$classes" "$here/VarioStandIn.java"
exec socat PTY,link="$1",raw,echo=0 EXEC:"java -cp $classes VarioStandIn ${2:-$here/sample-vario.txt}"
