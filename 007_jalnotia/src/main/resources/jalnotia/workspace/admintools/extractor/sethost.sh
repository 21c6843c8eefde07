#!/bin/sh
# Sets an organization's shop address: sethost.sh <organization> <host>
# Runs with commands.jar and lib/ beside this script; WORKSPACE_HOME must be set.
DIR=`dirname "$0"`
java -cp "$DIR/commands.jar:$DIR/lib/*" jalnotia.workspace.admintools.sethost.SetHost "$@"
