"""Stand-in for the app's backend, which cannot be had: GET /welcome gives the start settings and the stored
images, POST /upload (multipart id, file) stores the file under the id and answers its URL, GET /files/NAME
serves it. Usage: python3 stubs/backend.py [PORT [FOLDER [WEBKEY]]]; the page is FOLDER/index.html."""
import email, email.policy, json, os, sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

args = sys.argv[1:] + [None] * 3
port, folder, webkey = int(args[0] or 8090), os.path.abspath(args[1] or "files"), args[2] or "mywork"
os.makedirs(folder, exist_ok=True)


class Backend(SimpleHTTPRequestHandler):
    def __init__(self, *a):
        super().__init__(*a, directory=folder)

    def answer(self, **data):
        body = json.dumps(dict(status=True, **data)).encode()
        self.send_response(200)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        files = "http://%s/files/" % self.headers["Host"]
        if self.path == "/welcome":
            images = json.dumps([{"url": files + name} for name in sorted(os.listdir(folder))])
            self.answer(weburl=files + "index.html", webkey=webkey, list=images)
        elif self.path.startswith("/files/"):
            self.path = self.path[6:]
            super().do_GET()
        else:
            self.send_error(404)

    def do_POST(self):
        head = b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n"
        form = email.message_from_bytes(head + self.rfile.read(int(self.headers["Content-Length"])), policy=email.policy.HTTP)
        parts = {part.get_param("name", header="content-disposition"): part for part in form.iter_parts()}
        name = os.path.basename(parts["id"].get_content().strip()) + os.path.splitext(parts["file"].get_filename())[1]
        with open(os.path.join(folder, name), "wb") as out:
            out.write(parts["file"].get_payload(decode=True))
        self.answer(info="http://%s/files/%s" % (self.headers["Host"], name))


ThreadingHTTPServer(("127.0.0.1", port), Backend).serve_forever()
