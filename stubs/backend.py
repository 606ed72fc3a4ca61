#!/usr/bin/env python3
"""Stand-in for the app's backend (the server behind ApiClient's base URL), which can't be had
here. Serves every path that ApiClient calls from the JSON files of a data folder, and any other
path as a file of that folder (RSS feeds, images, the HLS stream).

    python3 stubs/backend.py PORT DATA_FOLDER      (e.g. 8080 stubs/data)
"""
import json, os, sys, time, urllib.parse
from http.server import HTTPServer, BaseHTTPRequestHandler

PORT, DATA = int(sys.argv[1]), sys.argv[2]
STARTED = time.time()


def load(name):
    with open(os.path.join(DATA, name)) as f:
        return json.load(f)


EVENTS, PARTICIPANTS = load("events.json"), load("participants.json")
LOCATORS, GEO = load("recordlocators.json"), load("geopositions.json")


def clock(seconds):
    return "%02d:%02d:%02d" % (seconds // 3600, seconds // 60 % 60, seconds % 60)


def encode_polyline(points):
    out, last = [], (0, 0)
    for lat, lng in points:
        now = (round(lat * 1e5), round(lng * 1e5))
        for delta in (now[0] - last[0], now[1] - last[1]):
            value = ~(delta << 1) if delta < 0 else delta << 1
            while value >= 0x20:
                out.append(chr((0x20 | (value & 0x1f)) + 63))
                value >>= 5
            out.append(chr(value + 63))
        last = now
    return "".join(out)


def participants(meeting, event):
    return [p for p in PARTICIPANTS if p["meeting_id"] == meeting and p["event_key"] == event]


def age_groups(meeting, event):
    if meeting not in EVENTS or event not in EVENTS[meeting]:
        return None
    return [dict(group, event_key=event) for group in EVENTS[meeting][event]["age_groups"]]


def splits(meeting, event, sex, age_group):
    groups = age_groups(meeting, event)
    if groups is None or not any(g["key"] == age_group and g["sex"] == sex for g in groups):
        return None
    return {"split_configs": [{"key": s["key"], "name": s["name"]} for s in EVENTS[meeting][event]["splits"]]}


def leaders(meeting, q):
    event, split = q.get("event"), q.get("split")
    ranked = sorted((p for p in participants(meeting, event)
                     if split in p["splits"] and p["sex"] == q.get("sex") and p["age_group"] == q.get("agegroup")),
                    key=lambda p: p["splits"][split])
    offset, limit = int(q.get("offset", 0)), int(q.get("limit", 20))
    return {"leaders": [{"rank": offset + i + 1, "id_participant": p["id_participant"], "display_name": p["display_name"],
                         "time": clock(p["splits"][split])} for i, p in enumerate(ranked[offset:offset + limit])]}


def split_result(meeting, participant_id):
    p = next((p for p in PARTICIPANTS if p["meeting_id"] == meeting and p["id_participant"] == participant_id), None)
    if p is None:
        return None
    rows = []
    for s in EVENTS[meeting][p["event_key"]]["splits"]:
        row = {"name": s["name"], "distance_km": s["distance_km"]}
        if s["key"] in p["splits"]:
            seconds = p["splits"][s["key"]]
            best = min(o["splits"][s["key"]] for o in participants(meeting, p["event_key"]) if s["key"] in o["splits"])
            row.update(seconds=seconds, time=clock(seconds), diff="+" + clock(seconds - best))
        rows.append(row)
    fields = ("id_participant", "display_name", "display_name_short", "event_key", "id_track", "bib", "team", "certificate_url")
    result = {k: p[k] for k in fields if k in p}
    result.update(splits=rows, race_time=([r["time"] for r in rows if "time" in r] or [None])[-1],
                  start_time=int((STARTED - p["started_seconds_ago"]) * 1000))
    return result


def geo_positions(participant_id):
    if participant_id not in GEO:
        return None
    return [{"id_participant": participant_id, "file_start_time": f["file_start_time"],
             "encoded_polyline": encode_polyline(f["points"])} for f in GEO[participant_id]]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        q = {k: v[0] for k, v in urllib.parse.parse_qs(url.query).items()}
        parts = url.path.strip("/").split("/")
        answer = None
        if parts[0] == "meetings" and len(parts) == 5 and parts[2] == "events":
            if parts[4] == "agegroups":
                groups = age_groups(parts[1], parts[3])
                answer = {"event_definition": {"age_groups": groups}} if groups is not None else None
            elif parts[4] == "splits":
                answer = splits(parts[1], parts[3], q.get("sex"), q.get("agegroup"))
        elif parts[0] == "meetings" and len(parts) == 3 and parts[2] == "leaders":
            answer = leaders(parts[1], q)
        elif parts[0] == "meetings" and len(parts) == 5 and parts[2] == "participants":
            answer = split_result(parts[1], parts[3]) if parts[4] == "splitresult" else geo_positions(parts[3])
        elif parts[0] == "recordlocators" and len(parts) == 2:
            answer = LOCATORS.get(parts[1])
        else:
            return self.send_file(url.path)
        if answer is None:
            return self.send_error(404)
        self.send(200, "application/json", json.dumps(answer).encode())

    def send_file(self, path):
        file = os.path.realpath(os.path.join(DATA, urllib.parse.unquote(path).lstrip("/")))
        if not file.startswith(os.path.realpath(DATA) + os.sep) or not os.path.isfile(file):
            return self.send_error(404)
        types = {".xml": "application/rss+xml", ".png": "image/png", ".m3u8": "application/vnd.apple.mpegurl", ".ts": "video/mp2t"}
        with open(file, "rb") as f:
            self.send(200, types.get(os.path.splitext(file)[1], "application/octet-stream"), f.read())

    def send(self, code, content_type, body):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


print("backend stand-in on port %d serving %s" % (PORT, DATA), flush=True)
HTTPServer(("localhost", PORT), Handler).serve_forever()
