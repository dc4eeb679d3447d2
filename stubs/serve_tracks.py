#!/usr/bin/env python3
# Stand-in for the tracks' host: serves a short placeholder MP3 (one second of silence, made
# here) at http://localhost:8000/<album id>/<n>.mp3 for every album in albums.xml and tracks 1..3.
import functools, http.server, os, re, tempfile

ALBUMS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res", "values", "albums.xml")
# MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames of zeros after the header are silence.
SILENCE = (b"\xff\xfb\x90\xc0" + bytes(413)) * 38

with tempfile.TemporaryDirectory() as root:
    for album in set(re.findall(r"<string name=\"title_([0-9a-f_]+)\">", open(ALBUMS).read())):
        os.makedirs(os.path.join(root, album))
        for n in (1, 2, 3):
            with open(os.path.join(root, album, "%d.mp3" % n), "wb") as f:
                f.write(SILENCE)
    handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=root)
    print("Serving the placeholder tracks on http://localhost:8000/ (Ctrl-C stops)")
    http.server.ThreadingHTTPServer(("127.0.0.1", 8000), handler).serve_forever()
