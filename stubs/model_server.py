#!/usr/bin/env python3
"""Stand-in for the remote modelling server that api/AtScaleAPI.java and api/AtScaleServerClient.java
talk to, for local runs and tests. It is NOT the real server: it keeps everything in memory, answers
only the calls the service makes, and forgets it all when stopped.

Start (listens on 127.0.0.1 only; one port serves the auth, "dc" and "engine" paths):
    python3 stubs/model_server.py --port 8099 --user admin --password secret --tables tables.csv
Point the payload's "atscale-server" at it: authhost/dchost/apihost "127.0.0.1", authport/dcport/
apiport "8099", username/password as above, disablessl true, any organizationfilterguid.

Auth: GET /<org>/auth with HTTP Basic <user>:<password> answers a new random token as the plain-text
body (401 for other credentials). Every other request needs "Authorization: Bearer <token>" (401).

Calls answered ({org} is not checked; JSON bodies unless noted):
  GET    /api/1.0/org/{org}/projects                          {"response": [{"id", "name"}, ...]} drafts
  GET    /api/1.0/org/{org}/project/{id}/xml                  {"response": "<the stored project XML>"}
  POST   /api/1.0/org/{org}/project           (XML body)      {"response": {"id": "<new id>", "name"}}
  PUT    /api/1.0/org/{org}/project/{id}      (XML body)      {"response": {"id", "name"}}
  DELETE /api/1.0/org/{org}/project/{id}                      {"response": "<message>"}
  POST   /api/1.0/org/{org}/project/{id}/publish              {"response": "<message>"}
  GET    /api/1.0/org/{org}/folders                           {"response": <root folder>}
  POST   /api/1.0/org/{org}/folders/parent/{fid}  {"name":..} {"response": {"id": <integer>}}
  POST   /api/1.0/org/{org}/folders/{fid}/put/project/{id}    {"response": "<message>"}
  GET    /data-sources/orgId/{org}/conn/{conn}/table/{table}/info?database=..&schema=..
         {"response": {"columns": [{"name", "column-type": {"data-type"}}, ...]}}
  GET    /projects/published/orgId/{org}                      {"response": [{"id", "name"}, ...]}
A project's name is the name attribute of the posted XML's root <schema> element. A folder is
{"id": <integer>, "name", "type", "items": [{"id", "name"}], "child_folders": [...]}; the root folder
has id 0, name "" and type "root", new projects land in it, created folders are type "standard".
Deleting a project also drops its published flag and its folder entry. Unknown project or folder
ids answer 404, a bad body 400, any other method/path 404; error bodies are {"response": "<message>"}.

Table file (--tables): lines "table,column,data-type", e.g. "orders,amount,Decimal(18,2)" (the data
type is the rest of the line, so it may hold commas); blank lines and "#" lines are skipped. The
dataset-refresh call looks the table up case-insensitively (connection, database and schema are
ignored) and answers its columns in file order; an unknown table answers 500 {"response": "..."}.
"""
import argparse
import base64
import json
import re
import secrets
import threading
import uuid
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit


class State:
    def __init__(self, user, password, tables):
        self.user, self.password, self.tables = user, password, tables
        self.lock = threading.Lock()
        self.tokens = set()
        self.projects = {}  # id -> {"name", "xml", "published"}
        self.folders = {0: {"id": 0, "name": "", "type": "root", "items": [], "children": []}}
        self.next_folder = 1

    def folder_json(self, fid):
        f = self.folders[fid]
        return {"id": f["id"], "name": f["name"], "type": f["type"],
                "items": [{"id": p, "name": self.projects[p]["name"]} for p in f["items"]],
                "child_folders": [self.folder_json(c) for c in f["children"]]}


def read_tables(path):
    tables = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            if line.strip() and not line.lstrip().startswith("#"):
                table, column, data_type = (v.strip() for v in line.split(",", 2))
                tables.setdefault(table.lower(), []).append((column, data_type))
    return tables


def project_name(xml_text):
    root = ET.fromstring(xml_text)
    if root.tag.split("}")[-1] != "schema" or not root.get("name"):
        raise ValueError("root element must be <schema> with a name attribute")
    return root.get("name")


class Handler(BaseHTTPRequestHandler):
    state = None
    ROUTES = [
        ("GET", r"/api/1\.0/org/[^/]+/projects", "list_projects"),
        ("GET", r"/api/1\.0/org/[^/]+/project/([^/]+)/xml", "get_xml"),
        ("POST", r"/api/1\.0/org/[^/]+/project", "create"),
        ("PUT", r"/api/1\.0/org/[^/]+/project/([^/]+)", "create"),
        ("DELETE", r"/api/1\.0/org/[^/]+/project/([^/]+)", "delete"),
        ("POST", r"/api/1\.0/org/[^/]+/project/([^/]+)/publish", "publish"),
        ("GET", r"/api/1\.0/org/[^/]+/folders", "list_folders"),
        ("POST", r"/api/1\.0/org/[^/]+/folders/parent/([^/]+)", "create_folder"),
        ("POST", r"/api/1\.0/org/[^/]+/folders/([^/]+)/put/project/([^/]+)", "move"),
        ("GET", r"/data-sources/orgId/[^/]+/conn/[^/]+/table/([^/]+)/info", "table_info"),
        ("GET", r"/projects/published/orgId/[^/]+", "list_published"),
    ]

    def send(self, status, body, content_type="application/json"):
        data = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def dispatch(self):
        st, method, path = self.state, self.command, urlsplit(self.path).path
        self.body_read = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        if method == "GET" and re.fullmatch(r"/[^/]+/auth", path):
            return self.auth()
        auth = self.headers.get("Authorization") or ""
        with st.lock:
            known = auth.startswith("Bearer ") and auth[7:] in st.tokens
        if not known:
            return self.send(401, {"response": "missing or unknown bearer token"})
        for m, pattern, name in self.ROUTES:
            match = re.fullmatch(pattern, path)
            if m == method and match:
                with st.lock:
                    return self.send(*getattr(self, name)(*(unquote(g) for g in match.groups())))
        self.send(404, {"response": "no such call: " + method + " " + path})

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = dispatch

    def auth(self):
        st, header = self.state, self.headers.get("Authorization") or ""
        try:
            user, _, password = base64.b64decode(header[6:]).decode("utf-8").partition(":")
        except ValueError:
            user = password = None
        if not header.startswith("Basic ") or (user, password) != (st.user, st.password):
            return self.send(401, "bad credentials", "text/plain")
        token = secrets.token_hex(24)
        with st.lock:
            st.tokens.add(token)
        self.send(200, token, "text/plain")

    def list_projects(self):
        return 200, {"response": [{"id": i, "name": p["name"]} for i, p in self.state.projects.items()]}

    def list_published(self):
        return 200, {"response": [{"id": i, "name": p["name"]}
                                  for i, p in self.state.projects.items() if p["published"]]}

    def get_xml(self, pid):
        if pid not in self.state.projects:
            return 404, {"response": "no project with id " + pid}
        return 200, {"response": self.state.projects[pid]["xml"]}

    def create(self, pid=None):
        if pid is not None and pid not in self.state.projects:
            return 404, {"response": "no project with id " + pid}
        try:
            name = project_name(self.body_read)
        except (ET.ParseError, ValueError) as e:
            return 400, {"response": "bad project XML: " + str(e)}
        if pid is None:  # POST: a new draft in the root folder; PUT (update) keeps id and folder
            pid = str(uuid.uuid4())
            self.state.projects[pid] = {"published": False}
            self.state.folders[0]["items"].append(pid)
        self.state.projects[pid].update(name=name, xml=self.body_read)
        return 200, {"response": {"id": pid, "name": name}}

    def unfile(self, pid):
        for f in self.state.folders.values():
            if pid in f["items"]:
                f["items"].remove(pid)

    def delete(self, pid):
        project = self.state.projects.pop(pid, None)
        if project is None:
            return 404, {"response": "no project with id " + pid}
        self.unfile(pid)
        return 200, {"response": "Project '" + project["name"] + "' deleted"}

    def publish(self, pid):
        if pid not in self.state.projects:
            return 404, {"response": "no project with id " + pid}
        self.state.projects[pid]["published"] = True
        return 200, {"response": "Project '" + self.state.projects[pid]["name"] + "' published"}

    def list_folders(self):
        return 200, {"response": self.state.folder_json(0)}

    def folder_id(self, fid):
        return int(fid) if fid.isdigit() and int(fid) in self.state.folders else None

    def create_folder(self, parent):
        st, parent_id = self.state, self.folder_id(parent)
        if parent_id is None:
            return 404, {"response": "no folder with id " + parent}
        try:
            name = json.loads(self.body_read)["name"]
        except (ValueError, KeyError, TypeError):
            return 400, {"response": 'body must be {"name": "<folder name>"}'}
        fid, st.next_folder = st.next_folder, st.next_folder + 1
        st.folders[fid] = {"id": fid, "name": name, "type": "standard", "items": [], "children": []}
        st.folders[parent_id]["children"].append(fid)
        return 200, {"response": {"id": fid}}

    def move(self, folder, pid):
        st, fid = self.state, self.folder_id(folder)
        if fid is None or pid not in st.projects:
            return 404, {"response": "no folder with id " + folder + " or no project with id " + pid}
        self.unfile(pid)
        st.folders[fid]["items"].append(pid)
        return 200, {"response": "Project moved into folder '" + st.folders[fid]["name"] + "'"}

    def table_info(self, table):
        columns = self.state.tables.get(table.lower())
        if columns is None:
            return 500, {"response": "table '" + table + "' not found"}
        return 200, {"response": {"columns": [{"name": c, "column-type": {"data-type": t}} for c, t in columns]}}


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the remote modelling server (not the real one).")
    ap.add_argument("--port", type=int, required=True)
    ap.add_argument("--user", required=True)
    ap.add_argument("--password", required=True)
    ap.add_argument("--tables", required=True, help='CSV file of "table,column,data-type" lines')
    args = ap.parse_args()
    Handler.state = State(args.user, args.password, read_tables(args.tables))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("model server stand-in listening on 127.0.0.1:%d" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
