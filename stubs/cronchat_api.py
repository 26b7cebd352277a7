#!/usr/bin/env python3
"""Stand-in for the Cronchat API (an outside server that can't be had here).

A small HTTP server on localhost with the two webhook calls that CronchatMessenger makes:
  POST /api/webhook/register        needs "token" and "url"; remembers the token
  POST /api/webhook/send-to-client  needs a registered "token" and a "conversationId"; prints one
                                    line a message with its "content"
It answers {"success": true}, or {"success": false, "errorMessage": "..."}.

Usage: python3 stubs/cronchat_api.py [PORT]   (default: the port of urlCronchatApi in application.properties)
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path

PROPERTIES = Path(__file__).resolve().parent.parent / "src/main/resources/application.properties"

tokens = set()


def register(body):
    for field in ("token", "url"):
        if not body.get(field):
            return "missing " + field
    tokens.add(body["token"])
    print("register: bot %s (%s) at %s" % (body.get("botName"), body.get("botGender"), body["url"]), flush=True)
    return None


def send_to_client(body):
    if not body.get("token"):
        return "missing token"
    if body["token"] not in tokens:
        return "unknown token " + body["token"]
    if not body.get("conversationId"):
        return "missing conversationId"
    print("send-to-client %s: %s" % (body["conversationId"], json.dumps(body.get("content"))), flush=True)
    return None


ROUTES = {"/api/webhook/register": register, "/api/webhook/send-to-client": send_to_client}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path)
        if route is None:
            self.send_error(404)
            return
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            error = route(body) if isinstance(body, dict) else "body is not a JSON object"
        except ValueError:
            error = "body is not JSON"
        reply = {"success": True} if error is None else {"success": False, "errorMessage": error}
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


def default_port():
    match = re.search(r"^chatbot\.cronchat\.urlCronchatApi=\w+://[^:/]+:(\d+)", PROPERTIES.read_text(), re.M)
    return int(match.group(1)) if match else 8089


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else default_port()
    print("Cronchat API stand-in on http://localhost:%d/api" % port, flush=True)
    HTTPServer(("localhost", port), Handler).serve_forever()
