#!/usr/bin/env python3
"""Stand-in for the two AWS services that the app's push code calls, which can't be had here:
a small working replacement of SNS (topics, platform endpoints and subscriptions held in memory,
ARNs made from the names) and a plain stand-in for Cognito Identity that hands out guest
credentials. The app's AWS SDK reaches it through stubs/regions.xml (the system property
com.amazonaws.regions.RegionUtils.fileOverride) over HTTPS, as the SDK always speaks, with the
self-signed localhost certificate aws-cert.pem (the build puts it into target/aws-truststore.p12
for the JVM to trust). GET /state shows what SNS holds.

    python3 stubs/aws.py PORT      (9911 in stubs/regions.xml)
"""
import itertools, json, os, ssl, sys, time, urllib.parse
from http.server import HTTPServer, BaseHTTPRequestHandler
from xml.sax.saxutils import escape

ACCOUNT = "arn:aws:sns:eu-central-1:000000000000:"
topics, endpoints, subscriptions = {}, {}, {}
ids = itertools.count(1)


def sns(action, p):
    """The result elements of the action, or (code, error code, message)."""
    if action == "CreateTopic":
        arn = ACCOUNT + p["Name"]
        topics.setdefault(arn, p["Name"])
        return {"TopicArn": arn}
    if action == "CreatePlatformEndpoint":
        app = p["PlatformApplicationArn"].split(":")[-1]
        arn = next((a for a, e in endpoints.items() if e["Token"] == p["Token"]), None)
        arn = arn or "%sendpoint/%s/%d" % (ACCOUNT, app.split("/", 1)[-1], next(ids))
        endpoints[arn] = {"Token": p["Token"], "CustomUserData": p.get("CustomUserData", "")}
        return {"EndpointArn": arn}
    if action == "Subscribe":
        if p.get("TopicArn") not in topics:
            return 404, "NotFound", "Topic does not exist"
        arn = "%s:%d" % (p["TopicArn"], next(ids))
        subscriptions[arn] = {"TopicArn": p["TopicArn"], "Protocol": p["Protocol"], "Endpoint": p["Endpoint"]}
        return {"SubscriptionArn": arn}
    if action == "Unsubscribe":
        if subscriptions.pop(p.get("SubscriptionArn"), None) is None:
            return 404, "NotFound", "Subscription does not exist"
        return {}
    if action == "DeleteEndpoint":
        endpoints.pop(p.get("EndpointArn"), None)
        return {}
    return 400, "InvalidAction", action


def cognito(target, body):
    if target.endswith("GetId"):
        return {"IdentityId": body["IdentityPoolId"].split(":")[0] + ":guest-%d" % next(ids)}
    if target.endswith("GetCredentialsForIdentity"):
        return {"IdentityId": body["IdentityId"], "Credentials": {
            "AccessKeyId": "STANDIN", "SecretKey": "standin-secret", "SessionToken": "standin-session",
            "Expiration": int(time.time()) + 3600}}
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        state = {"topics": topics, "endpoints": endpoints, "subscriptions": subscriptions}
        self.send(200, "application/json", json.dumps(state))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        target = self.headers.get("X-Amz-Target")
        if target:
            answer = cognito(target, json.loads(body))
            return self.send(200 if answer else 400, "application/x-amz-json-1.1", json.dumps(answer or {}))
        p = {k: v[0] for k, v in urllib.parse.parse_qs(body).items()}
        action = p.get("Action", "")
        result = sns(action, p)
        if isinstance(result, tuple):
            code, error, message = result
            xml = "<ErrorResponse><Error><Type>Sender</Type><Code>%s</Code><Message>%s</Message></Error>" \
                  "<RequestId>1</RequestId></ErrorResponse>" % (error, escape(message))
            return self.send(code, "text/xml", xml)
        inner = "".join("<%s>%s</%s>" % (k, escape(v), k) for k, v in result.items())
        self.send(200, "text/xml", '<%sResponse xmlns="http://sns.amazonaws.com/doc/2010-03-31/"><%sResult>%s</%sResult>'
                  '<ResponseMetadata><RequestId>1</RequestId></ResponseMetadata></%sResponse>'
                  % (action, action, inner, action, action))

    def send(self, code, content_type, text):
        body = text.encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


print("AWS stand-in on port %s" % sys.argv[1], flush=True)
here = os.path.dirname(os.path.abspath(__file__))
tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
tls.load_cert_chain(os.path.join(here, "aws-cert.pem"), os.path.join(here, "aws-key.pem"))
server = HTTPServer(("localhost", int(sys.argv[1])), Handler)
server.socket = tls.wrap_socket(server.socket, server_side=True)
server.serve_forever()
