#!/usr/bin/env python3
"""Stand-in for Tencent Cloud VOD (云点播) and the COS bucket it uploads through, used as the SDK's HTTP proxy.

The program's SDK sends every request here (settings myconfig.vodProxy), with the real host in the URL:
POST http://vod.tencentcloudapi.com/   X-TC-Action ApplyUpload, CommitUpload, DeleteMedia, DescribeMediaInfos
PUT  http://BUCKET.cos.REGION.myqcloud.com/PATH   the media bytes of an upload session
GET  /media/FILEID/NAME                the stored media (its MediaUrl)
Media are kept in DIR (one .json and one data file per FileId). Usage: vod.py PORT DIR
"""
import hashlib
import json
import os
import secrets
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

PORT, DIR = int(sys.argv[1]), sys.argv[2]
SESSIONS = {}  # VodSessionKey -> upload session
UPLOADS = {}   # COS path -> bytes


def meta_path(file_id):
    return os.path.join(DIR, os.path.basename(file_id) + '.json')


def load(file_id):
    try:
        with open(meta_path(file_id)) as f:
            return json.load(f)
    except (OSError, ValueError):
        return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, code, body=b'', ctype='application/json', headers=()):
        self.send_response(code)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def answer(self, response):
        response['RequestId'] = secrets.token_hex(8)
        self.send(200, json.dumps({'Response': response}).encode())

    def error(self, code, message):
        self.answer({'Error': {'Code': code, 'Message': message}})

    def do_PUT(self):  # COS PutObject
        data = self.body()
        UPLOADS[urlparse(self.path).path] = data
        self.send(200, headers=[('ETag', '"%s"' % hashlib.md5(data).hexdigest())])

    def do_GET(self):
        parts = urlparse(self.path).path.split('/')
        meta = load(parts[2]) if len(parts) > 3 and parts[1] == 'media' and parts[3] != 'cover' else None
        if not meta:
            return self.send(404, b'not found', 'text/plain')
        with open(os.path.join(DIR, meta['FileId'] + '.data'), 'rb') as f:
            self.send(200, f.read(), 'application/octet-stream')

    def do_POST(self):
        req = json.loads(self.body() or b'{}')
        action = self.headers.get('X-TC-Action', '')
        if not self.headers.get('Authorization', '').startswith('TC3-HMAC-SHA256'):
            return self.error('AuthFailure.SignatureFailure', 'unsigned request')
        if action == 'ApplyUpload':
            if not req.get('MediaType'):
                return self.error('InvalidParameterValue.MediaType', 'MediaType is required')
            key = secrets.token_hex(16)
            name = req.get('MediaName') or 'media'
            path = '/%s/%s.%s' % (key[:8], name, req['MediaType'])
            SESSIONS[key] = dict(req, path=path, name=name)
            return self.answer({'StorageBucket': 'vodstandin-1250000000', 'StorageRegion': self.headers.get('X-TC-Region') or 'ap-guangzhou',
                                'VodSessionKey': key, 'MediaStoragePath': path,
                                'TempCertificate': {'SecretId': 'tmp', 'SecretKey': 'tmp', 'Token': 'tmp', 'ExpiredTime': int(time.time()) + 3600}})
        if action == 'CommitUpload':
            session = SESSIONS.pop(req.get('VodSessionKey'), None)
            data = session and UPLOADS.pop(session['path'], None)
            if data is None:
                return self.error('InvalidParameterValue.VodSessionKey', 'no uploaded media for this session')
            file_id = str(time.time_ns())
            media_url = 'http://127.0.0.1:%d/media/%s/%s.%s' % (PORT, file_id, session['name'], session['MediaType'])
            meta = {'FileId': file_id, 'Name': session['name'], 'Type': session['MediaType'], 'ClassId': session.get('ClassId', 0),
                    'SubAppId': session.get('SubAppId'), 'MediaUrl': media_url, 'CoverUrl': media_url.rsplit('/', 1)[0] + '/cover',
                    'Size': len(data), 'CreateTime': time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime())}
            with open(os.path.join(DIR, file_id + '.data'), 'wb') as f:
                f.write(data)
            with open(meta_path(file_id), 'w') as f:
                json.dump(meta, f)
            return self.answer({'FileId': file_id, 'MediaUrl': media_url, 'CoverUrl': meta['CoverUrl']})
        if action == 'DeleteMedia':
            meta = load(req.get('FileId', ''))
            if not meta or meta.get('SubAppId') != req.get('SubAppId'):
                return self.error('ResourceNotFound.FileNotExist', 'no media %s' % req.get('FileId'))
            os.remove(meta_path(meta['FileId']))
            os.remove(os.path.join(DIR, meta['FileId'] + '.data'))
            return self.answer({})
        if action == 'DescribeMediaInfos':
            found, missing = [], []
            for file_id in req.get('FileIds') or []:
                meta = load(file_id)
                if meta and meta.get('SubAppId') == req.get('SubAppId'):
                    found.append({'FileId': file_id, 'BasicInfo': {k: meta[k] for k in ('Name', 'Type', 'ClassId', 'MediaUrl', 'CoverUrl', 'CreateTime')}})
                else:
                    missing.append(file_id)
            return self.answer({'MediaInfoSet': found, 'NotExistFileIdSet': missing})
        self.error('InvalidAction', 'unknown action %s' % action)


if __name__ == '__main__':
    os.makedirs(DIR, exist_ok=True)
    ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
