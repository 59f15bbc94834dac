#!/usr/bin/env python3
"""Stand-in for the list and statistics servers (see README).

GET  /list/<name>?page=N  answers with the JSON file <data>/<name>_<N>.json; 404 when there is none.
POST /stat                prints each line of the body, one usage event a line.

Usage: list_server.py [DATA_DIR] [--port PORT] [--run COMMAND...]
(defaults: stubs/data, 8765; binds 127.0.0.1). With --run it serves only while COMMAND runs, and
exits with COMMAND's exit code.
"""
import argparse
import os
import re
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


class Handler(BaseHTTPRequestHandler):
    data_dir = "."

    def do_GET(self):
        url = urlparse(self.path)
        match = re.fullmatch(r"/list/(\w+)", url.path)
        page = parse_qs(url.query).get("page", [""])[0]
        path = os.path.join(self.data_dir, f"{match.group(1)}_{page}.json") if match and page.isdigit() else None
        if not path or not os.path.isfile(path):
            self.send_error(404, "no such list or page")
            return
        with open(path, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if self.path != "/stat":
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        for line in body.splitlines():
            if line.strip():
                print(f"stat: {line}", flush=True)
        self.send_response(204)
        self.end_headers()


def main():
    parser = argparse.ArgumentParser(description="List and statistics server stand-in")
    parser.add_argument("data_dir", nargs="?", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"))
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--run", nargs=argparse.REMAINDER, help="command to run while serving")
    args = parser.parse_args()
    Handler.data_dir = args.data_dir
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"serving {args.data_dir} on http://127.0.0.1:{args.port}", flush=True)
    if not args.run:
        server.serve_forever()
    threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.exit(subprocess.run(args.run).returncode)


if __name__ == "__main__":
    main()
