#!/usr/bin/env python3
"""Stand-in for the to-do gateway at http://api.example (TodoTaskConstants; the program's JVM maps the name here).

GET  /token/gateway/accessToken      headers appId, appSecret -> {"errcode": 0, "data": token}
POST /casp-tdc/task/add|modify|delete headers appId, accessToken; body: the task (JSON with its id)
                                     -> {"errcode": 0} once stored, changed or removed; 40001 bad token, 40004 no such task
GET  /casp-tdc/task/list             the tasks held, for a reader to check
Usage: todo.py PORT
"""
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

TOKENS = {}  # token -> appId
TASKS = {}   # task id -> task


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'  # keep-alive, every answer has its length
    def answer(self, value):
        data = json.dumps(value, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path = urlparse(self.path).path
        if path == '/token/gateway/accessToken':
            if not self.headers.get('appId') or not self.headers.get('appSecret'):
                return self.answer({'errcode': 40013, 'errmsg': 'appId and appSecret needed'})
            token = secrets.token_hex(16)
            TOKENS[token] = self.headers['appId']
            return self.answer({'errcode': 0, 'data': token})
        if path == '/casp-tdc/task/list':
            return self.answer({'errcode': 0, 'data': list(TASKS.values())})
        self.send_error(404)

    def do_POST(self):
        action = urlparse(self.path).path.rsplit('/', 1)[-1]
        task = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        if TOKENS.get(self.headers.get('accessToken')) != self.headers.get('appId'):
            return self.answer({'errcode': 40001, 'errmsg': 'invalid accessToken'})
        tid = task.get('id')
        if action == 'add' and tid and tid not in TASKS:
            TASKS[tid] = task
        elif action == 'modify' and tid in TASKS:
            TASKS[tid].update(task)
        elif action == 'delete' and tid in TASKS:
            del TASKS[tid]
        else:
            return self.answer({'errcode': 40004, 'errmsg': 'no such task: %s' % tid})
        self.answer({'errcode': 0, 'errmsg': 'ok'})


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
