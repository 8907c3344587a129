#!/usr/bin/env python3
"""Stand-in for the WeChat Work message service that MsgApi sends to (setting msgapi.wechat.url).

POST /cgi-bin/message/send  {"touser": "a|b", "msgtype": "text", "text": {"content": ...}} -> {"errcode": 0}, message kept
GET  /cgi-bin/message/list  the messages kept, for a reader to check
Usage: wechat.py PORT
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

MESSAGES = []


class Handler(BaseHTTPRequestHandler):
    def answer(self, value):
        data = json.dumps(value, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if urlparse(self.path).path == '/cgi-bin/message/list':
            return self.answer({'errcode': 0, 'messages': MESSAGES})
        self.send_error(404)

    def do_POST(self):
        msg = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        if urlparse(self.path).path != '/cgi-bin/message/send':
            return self.send_error(404)
        if not msg.get('touser') or not (msg.get('text') or {}).get('content'):
            return self.answer({'errcode': 40003, 'errmsg': 'touser and text.content needed'})
        MESSAGES.append(msg)
        self.answer({'errcode': 0, 'errmsg': 'ok'})


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
