#!/usr/bin/env bash
# Stand-in for the outside SMTP server that the e-mail report sends through: GreenMail's
# standalone server, a served package (Maven Central), on this machine only.
# SMTP on 127.0.0.1:3025, IMAP on 127.0.0.1:3143; each recipient gets a mailbox whose login and
# password are its address. Start the example with
#   -Dmail.smtp.host=127.0.0.1 -Dmail.smtp.port=3025 -Dmail.from=tienda@localhost
set -e
VERSION=2.1.5
JAR="$HOME/.m2/repository/com/icegreen/greenmail-standalone/$VERSION/greenmail-standalone-$VERSION.jar"
[ -f "$JAR" ] || mvn -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:$VERSION
exec java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 \
    -Dgreenmail.auth.disabled -Dgreenmail.verbose -jar "$JAR"
