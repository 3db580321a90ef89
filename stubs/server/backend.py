#!/usr/bin/env python3
"""Stand-in for the app's own backend, which can't be had here.

A small working HTTP server on 127.0.0.1 (standard library only) that keeps its users, reports,
uploaded photos and responses in memory while it runs, and answers each request the app sends,
under doc root "/". Categories and violations come from data.json beside this file.

    python3 stubs/server/backend.py PORT

A forgot-password request for a registered email sets a new random password and, as no mail server
is here, prints the mail that would carry it as one line on this server's output.

The road authority's back office replies to a report with
    POST /apis/response   r_id, replied_by, message
"""
import json
import os
import secrets
import sys
import threading
from datetime import datetime
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
CATEGORIES = {c["category_id"]: c for c in DATA["categories"]}
VIOLATIONS = {v["jp_id"]: v for v in DATA["violations"]}

LOCK = threading.Lock()
USERS = []      # {"id", "name", "email", "password"}
REPORTS = []    # the stored report rows
PHOTOS = {}     # file name -> bytes
REPORT_FIELDS = ["user_id", "timereport", "location", "description", "latitude", "longitude",
                 "image", "categories"]


def ids_of(text):
    """The ids of a {"data": [ids]} field; none for an empty one."""
    return [str(i) for i in json.loads(text)["data"]] if text else []


def report_json(report):
    return {
        "r_id": report["r_id"], "r_uid": report["r_uid"], "r_location": report["r_location"],
        "r_lat": report["r_lat"], "r_lon": report["r_lon"], "r_device": report["r_device"],
        "r_img": report["r_img"], "r_description": report["r_description"],
        "plat_no": report["plat_no"], "r_datetime": report["r_datetime"],
        "r_categories": [CATEGORIES[i] for i in report["categories"] if i in CATEGORIES],
        "j_pelanggaran": [VIOLATIONS[i] for i in report["violations"] if i in VIOLATIONS],
    }


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def answer(self, body, status=200, content_type="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def form(self):
        fields = parse_qs(self.read_body().decode(), keep_blank_values=True)
        return {k: v[0] for k, v in fields.items()}

    def do_GET(self):
        path = urlparse(self.path).path.strip("/")
        query = {k: v[0] for k, v in parse_qs(urlparse(self.path).query).items()}
        with LOCK:
            if path == "apis/categoryrequest":
                self.answer({"status": "success", "data": DATA["categories"]})
            elif path == "apis/violationrequest":
                self.answer({"status": "success", "data": DATA["violations"]})
            elif path == "apis/detailinfo":
                self.answer(self.reports_between(query.get("start_datetime"), query.get("end_datetime")))
            elif path.startswith("uploads/") and path[len("uploads/"):] in PHOTOS:
                self.answer(PHOTOS[path[len("uploads/"):]], content_type="image/jpeg")
            elif path == "":
                self.answer({"status": "success"})
            else:
                self.answer({"status": "failed", "info": "not found"}, 404)

    def do_POST(self):
        path = urlparse(self.path).path.strip("/")
        if path == "apis/FileUpload/doUpload":
            return self.upload()
        fields = self.form()
        with LOCK:
            handler = {
                "apis/auth/register": self.register,
                "apis/auth/registerLive": self.register,
                "apis/auth/login": self.login,
                "apis/forgotpassword": self.forgot_password,
                "apis/report/addreport": self.add_report,
                "apis/detailinbox": self.inbox,
                "apis/response": self.add_response,
                "apis/updateinbox": self.update_read,
            }.get(path)
            if handler is None:
                self.answer({"status": "failed", "info": "not found"}, 404)
            else:
                self.answer(handler(fields))

    def upload(self):
        head = ("Content-Type: %s\r\n\r\n" % self.headers["Content-Type"]).encode()
        message = BytesParser(policy=HTTP).parsebytes(head + self.read_body())
        for part in message.iter_parts():
            if part.get_param("name", header="content-disposition") == "image" and part.get_filename():
                with LOCK:
                    PHOTOS[os.path.basename(part.get_filename())] = part.get_payload(decode=True)
                return self.answer({"status": "success", "file": part.get_filename()})
        self.answer({"status": "failed", "info": "no image"}, 400)

    def register(self, f):
        if not all(f.get(k) for k in ("name", "email", "password")):
            return {"status": "failed", "info": "name, email and password are needed"}
        if any(u["email"] == f["email"] for u in USERS):
            return {"status": "failed", "info": "email already registered"}
        USERS.append({"id": str(len(USERS) + 1), "name": f["name"], "email": f["email"],
                      "password": f["password"]})
        return {"status": "success"}

    def login(self, f):
        for user in USERS:
            if user["email"] == f.get("email") and user["password"] == f.get("password"):
                return {"status": "success", "user_id": user["id"], "name": user["name"]}
        return {"status": "failed", "info": "wrong email or password"}

    def forgot_password(self, f):
        user = next((u for u in USERS if u["email"] == f.get("email")), None)
        if user is None:
            return {"status": "failed"}
        user["password"] = secrets.token_urlsafe(8)
        # In place of the mail the real backend would send with the new password.
        print("mail to %s: new password %s" % (user["email"], user["password"]), flush=True)
        return {"status": "success"}

    def add_report(self, f):
        missing = [k for k in REPORT_FIELDS if not f.get(k)]
        if missing:
            return {"status": "failed", "info": "missing " + ", ".join(missing)}
        report = {
            "r_id": str(len(REPORTS) + 1), "r_uid": f["user_id"], "r_location": f["location"],
            "r_lat": f["latitude"], "r_lon": f["longitude"], "r_device": f.get("device", ""),
            "r_img": f["image"], "r_description": f["description"], "plat_no": f.get("plat_no", ""),
            "r_datetime": f["timereport"], "categories": ids_of(f["categories"]),
            "violations": ids_of(f.get("pelanggar")),
            "violation_names": json.loads(f.get("j_pelanggaran") or "[]"),
            "responses": [], "r_read": "0",
        }
        REPORTS.append(report)
        return {"status": "success", "report_id": report["r_id"]}

    def inbox(self, f):
        mine = [dict(report_json(r), responses=r["responses"], r_read=r["r_read"])
                for r in REPORTS if r["r_uid"] == f.get("r_uid")]
        return {"status": "success", "data": mine}

    def reports_between(self, start, end):
        """Reports from start up to end ("16-Dec-2026 00:00:00"); all of them without dates."""
        if start is None and end is None:
            return {"status": "success", "data": [report_json(r) for r in REPORTS]}
        try:
            start, end = (datetime.strptime(d or "", "%d-%b-%Y %H:%M:%S") for d in (start, end))
        except ValueError:
            return {"status": "failed", "info": "invalid start_datetime or end_datetime"}
        return {"status": "success", "data": [report_json(r) for r in REPORTS if start <= datetime.strptime(
            r["r_datetime"], "%Y-%m-%d %H:%M:%S") < end]}

    def find(self, report_id):
        return next((r for r in REPORTS if r["r_id"] == report_id), None)

    def add_response(self, f):
        report = self.find(f.get("r_id"))
        if report is None or not f.get("message"):
            return {"status": "failed", "info": "unknown report or empty message"}
        report["responses"].append({
            "id": str(sum(len(r["responses"]) for r in REPORTS) + 1),
            "replied_by": f.get("replied_by", ""), "message": f["message"],
            "datetime": datetime.now().strftime("%Y-%m-%d %H:%M:%S")})
        report["r_read"] = "0"
        return {"status": "success"}

    def update_read(self, f):
        report = self.find(f.get("r_id"))
        if report is None:
            return {"status": "failed", "info": "unknown report"}
        report["r_read"] = "1" if f.get("r_read") == "1" else "0"
        return {"status": "success"}

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
