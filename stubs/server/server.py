#!/usr/bin/env python3
"""Stands in for the app's backend (https://api.app.example), its purchase validation and its
media host (https://media.songbook.example), for exactly the routes the app calls.

    python3 server.py PORT FOLDER      (port 0: any free port; prints the address it serves)

Its data are files under FOLDER:
  corrections.txt  each POST /ha/HymnCorrection body, one JSON object a line
  playlists.json   {"<id>": {"userId", "userProvider", "data"}} for /PlaylistAPI/playlist
  ads.json         the JSON array of {"content"} that GET /AdsProvider/Ad answers
  media/<edition>/<type>/[<size>/]<n>.<mp3|jpg|png>  the media files
GET /PlaylistAPI/playlist/<userId>/<provider> answers the Base64 of the user's latest id (404 for
none); POST stores the body's data under a new id for its user and answers the id's Base64; GET
/PlaylistAPI/playlist/<id> answers the Base64 of that data as a JSON string; PUT replaces the data
of the body's playlistId. POST /PurchaseAPI/purchase ({sku, purchaseToken}) answers
{"valid": false}: no purchase is valid here. The app writes request bodies as UTF-8.
"""
import base64, json, os, re, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

LOCK = threading.Lock()
MEDIA = re.compile(r'^/(\w+)/([\w-]+)/(?:(\d+)/)?(\d+)\.(mp3|jpg|png)$')
BY_USER = re.compile(r'^/PlaylistAPI/playlist/([^/]+)/([^/]+)$')
BY_ID = re.compile(r'^/PlaylistAPI/playlist/(\d+)$')


def b64(text):
    return base64.b64encode(text.encode()).decode()


class Handler(BaseHTTPRequestHandler):
    def path_of(self, name):
        return os.path.join(self.server.folder, name)

    def playlists(self):
        try:
            with open(self.path_of('playlists.json'), encoding='utf-8') as f:
                return json.load(f)
        except FileNotFoundError:
            return {}

    def save_playlists(self, lists):
        with open(self.path_of('playlists.json'), 'w', encoding='utf-8') as f:
            json.dump(lists, f)

    def answer(self, status, body=b'', kind='text/plain'):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8'))

    def do_GET(self):
        path = unquote(self.path.split('?')[0])
        media, by_user, by_id = MEDIA.match(path), BY_USER.match(path), BY_ID.match(path)
        if path == '/AdsProvider/Ad' and os.path.isfile(self.path_of('ads.json')):
            with open(self.path_of('ads.json'), 'rb') as f:
                return self.answer(200, f.read(), 'application/json')
        if media:
            file = self.path_of(os.path.join('media', *[p for p in media.groups()[:3] if p],
                                             media.group(4) + '.' + media.group(5)))
            if os.path.isfile(file):
                with open(file, 'rb') as f:
                    return self.answer(200, f.read(), 'application/octet-stream')
        with LOCK:
            lists = self.playlists()
        if by_id and by_id.group(1) in lists:
            # the stored data is the playlists array as JSON text; it goes out as a JSON string
            return self.answer(200, b64(json.dumps(lists[by_id.group(1)]['data'])).encode())
        if by_user:
            ids = [int(i) for i, p in lists.items() if (p['userId'], p['userProvider']) == by_user.groups()]
            if ids:
                return self.answer(200, b64(str(max(ids))).encode())
        self.answer(404)

    def do_POST(self):
        if self.path == '/ha/HymnCorrection':
            text = json.dumps(self.body(), ensure_ascii=False)
            with LOCK, open(self.path_of('corrections.txt'), 'a', encoding='utf-8') as f:
                f.write(text + '\n')
            return self.answer(200)
        if self.path == '/PlaylistAPI/playlist':
            sent = self.body()
            with LOCK:
                lists = self.playlists()
                new_id = str(max([int(i) for i in lists] + [0]) + 1)
                lists[new_id] = {'userId': sent['userId'], 'userProvider': sent['userProvider'], 'data': sent['data']}
                self.save_playlists(lists)
            return self.answer(200, b64(new_id).encode())
        if self.path == '/PurchaseAPI/purchase':
            self.body()
            return self.answer(200, b'{"valid": false}', 'application/json')
        self.answer(404)

    def do_PUT(self):
        if self.path == '/PlaylistAPI/playlist':
            sent = self.body()
            key = str(sent.get('playlistId'))
            with LOCK:
                lists = self.playlists()
                if key in lists:
                    lists[key]['data'] = sent['data']
                    self.save_playlists(lists)
                    return self.answer(200, b64(key).encode())
        self.answer(404)


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    server.folder = sys.argv[2]
    os.makedirs(server.folder, exist_ok=True)
    print('serving on http://127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()
