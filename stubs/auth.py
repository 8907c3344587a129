#!/usr/bin/env python3
"""Stand-in for the token check service at https://auth.example (a sign-in service is not rebuilt here).

POST /api/login/token?xgh=NAME      issues a token for a login name (what the real service's own sign-in does)
GET  /api/login/checktoken?token=T  {"xgh": the login name the token was issued for, or null}
Usage: auth.py PORT CERT_PEM KEY_PEM   (served over https; the program's JVM maps auth.example to this machine)
"""
import json
import secrets
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

TOKENS = {}  # token -> login name


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'  # keep-alive, every answer has its length
    def answer(self, value):
        data = json.dumps(value, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def query(self):
        return {k: v[0] for k, v in parse_qs(urlparse(self.path).query).items()}

    def do_GET(self):
        if urlparse(self.path).path == '/api/login/checktoken':
            return self.answer({'xgh': TOKENS.get(self.query().get('token', ''))})
        self.send_error(404)

    def do_POST(self):
        name = self.query().get('xgh', '')
        if urlparse(self.path).path == '/api/login/token' and name:
            token = secrets.token_hex(16)
            TOKENS[token] = name
            return self.answer({'token': token})
        self.send_error(404)


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[2], sys.argv[3])
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
