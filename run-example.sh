#!/bin/bash
# Builds the library, then starts the stand-in SSO provider (stubs/) and the example site
# (example/) together; "./run-example.sh provider" starts the stand-in alone. Ctrl-C stops them.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
CP="target/classes:target/test-classes:$(cat target/classpath.txt)"
if [ "$1" = provider ]; then
	exec java -cp "$CP" ssoprovider.SSOProviderStub
fi
java -cp "$CP" ssoprovider.SSOProviderStub &
PROVIDER=$!
trap 'kill $PROVIDER' EXIT
java -cp "$CP" ExampleSite
