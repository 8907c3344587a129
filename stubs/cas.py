#!/usr/bin/env python3
"""Stand-in for the CAS sign-in server (a sign-in service is not rebuilt here).

GET  /cas/login?service=URL     a form asking for a login name
POST /cas/login                 issues a one-time service ticket for that name, redirects to URL?ticket=ST-...
GET  /cas/serviceValidate       CAS 2.0 validation: the ticket's login name, once, for the service it was issued to
Usage: cas.py PORT
"""
import html
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

TICKETS = {}  # ticket -> (login name, service)
NS = 'xmlns:cas="http://www.yale.edu/tp/cas"'


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'  # keep-alive, every answer has its length
    def send(self, code, body='', ctype='text/html; charset=utf-8', location=None):
        data = body.encode()
        self.send_response(code)
        if location:
            self.send_header('Location', location)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == '/cas/login':
            service = html.escape(q.get('service', ''), quote=True)
            self.send(200, '<form method="post"><input type="hidden" name="service" value="%s">'
                           '<input name="username"><button>登录</button></form>' % service)
        elif url.path == '/cas/serviceValidate':
            user, service = TICKETS.pop(q.get('ticket', ''), (None, None))
            if user and service == q.get('service'):
                body = ('<cas:serviceResponse %s><cas:authenticationSuccess><cas:user>%s</cas:user>'
                        '</cas:authenticationSuccess></cas:serviceResponse>' % (NS, html.escape(user)))
            else:
                body = ('<cas:serviceResponse %s><cas:authenticationFailure code="INVALID_TICKET">ticket not recognized'
                        '</cas:authenticationFailure></cas:serviceResponse>' % NS)
            self.send(200, body, 'application/xml; charset=utf-8')
        else:
            self.send(404, 'not found')

    def do_POST(self):
        if urlparse(self.path).path != '/cas/login':
            return self.send(404, 'not found')
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()).items()}
        user, service = form.get('username', '').strip(), form.get('service', '')
        if not user or not service:
            return self.send(400, 'login name and service required')
        ticket = 'ST-' + secrets.token_hex(16)
        TICKETS[ticket] = (user, service)
        self.send(302, location=service + ('&' if '?' in service else '?') + urlencode({'ticket': ticket}))


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
