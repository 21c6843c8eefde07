#!/bin/sh
# Creates an organization: create.sh <organization>
# Runs with commands.jar and lib/ beside this script; WORKSPACE_HOME must be set.
DIR=`dirname "$0"`
java -cp "$DIR/commands.jar:$DIR/lib/*" jalnotia.workspace.admintools.create.CreateOrganization "$@"
