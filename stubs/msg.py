#!/usr/bin/env python3
"""Stand-in for the WeChat Work message service that MsgApi sends to (setting msg.api.url).

POST /msg   records a message {msg, users: [{touser}], tools: [{tool}]} and answers {"errcode": 0}
GET  /msg   the messages recorded so far, oldest first
Usage: msg.py PORT
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SENT = []


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'  # keep-alive, every answer has its length
    def answer(self, value):
        data = json.dumps(value, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        SENT.append(json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}'))
        self.answer({'errcode': 0})

    def do_GET(self):
        self.answer(SENT)


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
