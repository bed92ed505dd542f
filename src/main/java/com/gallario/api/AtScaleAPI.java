/*
 * Talks to a remote server's REST API over HTTP to find, create, update, publish and delete
 * projects, to find, create and fill folders, and to refresh dataset column types in a Schema.
 * Each HTTP method does the same steps in order: connect the AtScaleServerClient, take its token
 * as a Bearer header, build the URL from a path template, install the shared cookie-less
 * HttpClient into Unirest's global settings, send the request, and count only status 200 as
 * success. Replies are unwrapped from a top-level "response" property, either with json-simple or
 * with a Jackson ObjectMapper into AtScaleProject or AtScaleFolderResponse. Errors inside the
 * request methods are caught and printed or logged, then turned into an empty string, null or no
 * action, so callers must check return values. createProject chains the lookup, create-or-update,
 * folder lookup, folder creation and move steps into one upsert by name.
 */
package com.gallario.api;

import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.io.StringWriter;
import java.util.List;
import java.util.Scanner;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AtScaleAPI
{
    private static final Logger logger = LogManager.getLogger( AtScaleAPI.class );
    /**
     * One client shared by every request in this class. Cookie management is disabled, so no
     * session cookie carries over between calls and each request is authenticated only by its
     * Bearer header. Each method reinstalls this client through Unirest.setHttpClient because that
     * setting is global to Unirest; a client that other code sets in between is replaced on the
     * next call here.
     */
    private static final HttpClient HTTP_CLIENT = HttpClients.custom().disableCookieManagement().build();

    /**
     * Path templates for the project and folder calls. The brace placeholders such as {orgId} and
     * {projectId} are passed to the server client's URL builder together with the values given
     * beside them. Several methods below spell the same paths as string literals instead of using
     * these constants, so a path change has to be made in both places.
     */
    public static final String PROJECT_CREATE_ENDPOINT = "/api/1.0/org/{orgId}/project";
    public static final String PROJECT_UPDATE_ENDPOINT = "/api/1.0/org/{orgId}/project/{projectId}";
    public static final String PROJECT_GET_ENDPOINT = "/api/1.0/org/{orgId}/project/{projectId}/xml";
    public static final String PROJECT_PUBLISH_ENDPOINT = "/api/1.0/org/{orgId}/project/{projectId}/publish";
    public static final String PROJECT_MOVE_TO_FOLDER_ENDPOINT = "/api/1.0/org/{orgId}/folders/{folderId}/put/project/{projectId}";
    public static final String PROJECT_DELETE_ENDPOINT = "/api/1.0/org/{orgId}/project/{projectId}";
    public static final String DC_ENDPOINT = "org/{orgId}/project/{projectId}/cube/{cubeId}/modeler";

    /**
     * Unlike the project paths, this one carries the table, database and schema as placeholders,
     * two of them in the query string. It is passed to buildDatasetRefreshURL rather than
     * buildAPIURL.
     */
    public static final String REFRESH_DATASET_ENDPOINT = "/data-sources/orgId/{orgId}/conn/{connId}/table/{table}/info?database={database}&schema={schema}";
    private static final String CONNECTIONS_ENDPOINT = "/connection-groups/orgId/{orgId}";
    public static final String PROJECT_EXISTS_ENDPOINT = "/api/1.0/org/{orgId}/project/{projectName}/verify";

    // TODO: Refactor so we don't key on given name
    public static String projectGuidFromName( AtScaleServerClient atScaleServerClient,
                                              String projectName
    ) {
        // The method returns the draft project's id for an exact, case-sensitive name match. It
        // returns this initial value when the call fails, when the list is empty or when no name
        // matches, so callers cannot tell a failed request from a missing project.
        String projectGuid = "";
        Tools.printHeader("");

        try {
            logger.info( "Connecting to AtScale server" );
            // connect() must run before getConnection(), whose result is sent as the Bearer token.
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();
            // Lists every draft project of the organisation, so the id slots are left blank. The
            // fourth argument is "dc" here as in every draft-project call, while the
            // published-project and dataset calls pass "engine".
            String url = atScaleServerClient.buildAPIURL(
                    "/api/1.0/org/{orgId}/projects",
                    "",
                    "",
                    "dc",
                    "",
                    ""
            );

            Unirest.setHttpClient(HTTP_CLIENT);

            HttpResponse<String> request = Unirest.get(url)
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            // Only an exact 200 counts as success. Any other status, including other 2xx codes, is
            // logged and falls through to the not-found return.
            if ( request.getStatus() != 200 ) {
                logger.error(
                        "API call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText()
                );
            }
            else if ( request.getBody().length() == 0 ) {
                logger.error( "Empty response body from API call: " + url );
            }
            else {
                // Lines are joined without separators, which drops the line breaks. The JSON parse
                // is unaffected because breaks between tokens carry no meaning. Scanner.hasNext
                // returns false once only whitespace remains, so trailing blank lines are skipped
                // as well.
                String inline = "";
                Scanner scanner = new Scanner( request.getBody() );

                // Write response body to a string
                while ( scanner.hasNext() ) {
                    inline += scanner.nextLine();
                }
                scanner.close();

                // Parse into JSON
                JSONParser parse = new JSONParser();
                JSONObject data_obj = (JSONObject) parse.parse( inline );
                // The list sits under the top-level "response" key. A body whose top level is not
                // an object, or whose response is not an array, throws ClassCastException and ends
                // in the generic catch below.
                JSONArray projList = (JSONArray) data_obj.get( "response" );

                if ( projList != null && projList.size() > 0 ) {
                    for ( Object obj : projList ) {
                        JSONObject proj = (JSONObject) obj;
                        // The first project in server order whose name equals projectName exactly
                        // wins, so when two drafts share a name only the first id is returned. An
                        // entry without a name makes toString throw NullPointerException, which is
                        // caught below and gives the not-found result.
                        if ( proj.get( "name" ).toString().equals( projectName ) ) {
                            logger.info( "Project '" + projectName + "' already exists" );
                            return proj.get( "id" ).toString();
                        }
                    }
                }

            }
        }
        catch ( UnirestException e ) {
            // Exceptions are only printed and never rethrown, so every failure path reaches the
            // not-found log and return below.
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        logger.info( "No project named " + projectName + " found in AtScale" );
        return projectGuid;
    }

    /**
     * Fetches one draft project by id and returns the response property of the JSON envelope, read
     * with Jackson into AtScaleProject. Any failure returns an empty string. The method declares
     * throws Exception, but its catch blocks absorb every Exception, so callers only ever see the
     * empty result.
     */
    public static String getProjectXML( AtScaleServerClient atScaleServerClient,
                                              String projectID
    ) throws Exception {
        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();

            Unirest.setHttpClient(HTTP_CLIENT);

            String url = atScaleServerClient.buildAPIURL(
                    "/api/1.0/org/{orgId}/project/{projectId}/xml",
                    projectID,
                    "",
                    "dc",
                    "",
                    ""
            );

            HttpResponse<String> request = Unirest.get(url)
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            // A non-200 status is logged and skips parsing. The null check below then decides
            // between deserializing the body and logging it as empty.
            if ( request.getStatus() != 200 ) {
                logger.error(
                        "Project Get call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText()
                );
            }
            else if ( request.getBody() != null ) {
                ObjectMapper objectMapper = new ObjectMapper();

                // Disabling FAIL_ON_UNKNOWN_PROPERTIES lets the envelope carry fields that
                // AtScaleProject does not map. Without it, any extra field from the server would
                // throw, and the method would return the empty result.
                objectMapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );

                AtScaleProject atScaleProject = objectMapper.readValue(
                        request.getBody().toString(), AtScaleProject.class
                );

                return atScaleProject.response;
            }
            else {
                logger.error( "Empty response body from Project Get call: " + url );
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        // Reached after a non-200 status, a null body or any caught exception.
        logger.info( "No project named " + projectID + " found in AtScale" );

        return "";
    }

    // Create a new project
    public static String projectCreate( AtScaleServerClient atScaleServerClient,
                                        Schema asProject
    ) {
        Tools.printHeader("");
        // If marshalling fails, the error is only logged and the POST below is still sent with
        // this string as its body.
        String projectString = "";
        try {
            // A new JAXBContext is built for Schema on every call. The marshaller writes the whole
            // Schema tree as XML text into the StringWriter.
            JAXBContext context = JAXBContext.newInstance( Schema.class );
            Marshaller marshaller = context.createMarshaller();
            StringWriter sw = new StringWriter();
            marshaller.marshal( asProject, sw );
            projectString = sw.toString();
            sw.close();
        }
        catch ( Exception e ) {
            logger.error( "" + e );
        }
        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();
            String url = atScaleServerClient.buildAPIURL(
                    "/api/1.0/org/{orgId}/project",
                    "",
                    "",
                    "dc",
                    "",
                    ""
            );

            Unirest.setHttpClient(HTTP_CLIENT);
            // The marshalled XML is sent as the POST body, with both accept and Content-Type set
            // to application/xml.
            HttpResponse<String> request = Unirest.post( url )
                                                .header( "Authorization", "Bearer " + token )
                                                .header( "accept", "application/xml" )
                                                .header( "Content-Type", "application/xml" )
                                                .body( projectString )
                                                .asString();

            if ( request.getStatus() != 200 ) {
                // When Tools.hasStringValue accepts the body, it is appended after " > " so the
                // log carries the server's own explanation of the failure.
                logger.error(
                        "API call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText() + (
                                        Tools.hasStringValue( request.getBody() )
                                        ? " > " + request.getBody()
                                        : ""
                                )
                );
            }
            else if ( request.getBody().length() == 0 ) {
                logger.error( "Empty response body from API call: " + url );
            }
            else {
                logger.info( "Project created in AtScale" );
            }

            // Parsing runs whatever the status was, so a non-200 reply is still read for an id. A
            // non-JSON error body raises ParseException, and a reply with no response object makes
            // the get below throw NullPointerException; both end in the empty-string return.
            String inline = "";
            Scanner scanner = new Scanner( request.getBody() );

            // Write response body to a string
            while ( scanner.hasNext() ) {
                inline += scanner.nextLine();
            }
            scanner.close();
            // Parse into JSON
            JSONParser parse = new JSONParser();

            JSONObject data_obj = (JSONObject) parse.parse( inline );

            JSONObject response = (JSONObject) data_obj.get( "response" );

            Object projId = response.get( "id" );

            // json-simple reads JSON integers as Long, so this cast to String succeeds only when
            // the server sends the id as a JSON string. Any other type throws ClassCastException,
            // and the generic catch turns that into the empty result. createFolder, by contrast,
            // casts its id to Long.
            return (String) projId;
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }

    // Delete an existing project
    public static void projectDelete( AtScaleServerClient atScaleServerClient,
                                      String projectId
    ) {
        // Deletes a draft project by id and reports only through the log. Success needs a 200 with
        // a non-empty body. Neither a failure nor an exception reaches the caller, so
        // deleteProjects and unpublish carry on whatever happened.
        Tools.printHeader("");
        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();
            String url = atScaleServerClient.buildAPIURL(
                    "/api/1.0/org/{orgId}/project/{projectId}",
                    projectId,
                    "",
                    "dc",
                    "",
                    ""
            );

            Unirest.setHttpClient(HTTP_CLIENT);
            // An HTTP DELETE on the project path, with no request body.
            HttpResponse<String> request = Unirest.delete( url )
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            if ( request.getStatus() != 200 ) {
                logger.error(
                        "API call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText() + (
                                        Tools.hasStringValue( request.getBody() )
                                        ? " > " + request.getBody()
                                        : ""
                                )
                );
            }
            else if ( request.getBody().length() == 0 ) {
                logger.error( "Empty response body from API call: " + url );
            }
            else {
                logger.info( "Project deleted from AtScale" );
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    // Update an existing project
    public static void projectUpdate( AtScaleServerClient atScaleServerClient,
                                      Schema asProject,
                                      String projectId
    ) {
        // Replaces an existing draft with the marshalled Schema through a PUT to the project's
        // path. As in projectCreate, a marshalling failure is only logged and the PUT still goes
        // out with the initial empty string. The result is reported through the log only.
        Tools.printHeader("");
        String projectString = "";
        try {
            JAXBContext context = JAXBContext.newInstance( Schema.class );
            Marshaller marshaller = context.createMarshaller();
            StringWriter sw = new StringWriter();
            marshaller.marshal( asProject, sw );
            projectString = sw.toString();
            sw.close();
        }
        catch ( Exception e ) {
            logger.error( "" + e );
        }
        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();
            String url = atScaleServerClient.buildAPIURL(
                    "/api/1.0/org/{orgId}/project/{projectId}",
                    projectId,
                    "",
                    "dc",
                    "",
                    ""
            );

            Unirest.setHttpClient(HTTP_CLIENT);
            HttpResponse<String> request = Unirest.put( url )
                    .header( "Authorization", "Bearer " + token )
                    .header( "accept", "application/xml" )
                    .header( "Content-Type", "application/xml" )
                    .body( projectString )
                    .asString();

            if ( request.getStatus() != 200 ) {
                logger.error(
                        "API call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText() + (
                                        Tools.hasStringValue( request.getBody() )
                                                ? " > " + request.getBody()
                                                : ""
                                )
                );
            }
            else if ( request.getBody().length() == 0 ) {
                logger.error( "Empty response body from API call: " + url );
            }
            else {
                // The name in this message comes from the Schema that was sent, not from the
                // server's reply.
                logger.info( "Project '" + asProject.getName() + "' was updated" );
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    // publish a project
    public static void publish( AtScaleServerClient atScaleServerClient,
                                String projectId
    ) {
        // Asks the server to publish a draft by id with a POST that has no body, and reports only
        // through the log. A 500 with a JSON body has its response property inspected: an object
        // yields its message and error fields, a plain string is logged at info level, and any
        // other type is dropped without a message.
        Tools.printHeader("");

        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();
            String url = atScaleServerClient.buildAPIURL(
                    "/api/1.0/org/{orgId}/project/{projectId}/publish",
                    projectId,
                    "",
                    "dc",
                    "",
                    ""
            );

            Unirest.setHttpClient(HTTP_CLIENT);
            HttpResponse<String> request = Unirest.post( url )
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            if ( request.getStatus() != 200 ) {
                if ( request.getStatus() == 500 && Tools.hasStringValue( request.getBody() ) ) {
                    JSONObject data_obj = getJsonBody( request.getBody() );
                    // getClass().equals checks the exact class; json-simple builds JSON objects as
                    // JSONObject and JSON strings as String. A body without a response key makes
                    // getClass throw NullPointerException, which is caught and printed below.
                    if ( data_obj.get( "response" ).getClass().equals( JSONObject.class ) ) {
                        JSONObject response = (JSONObject) data_obj.get( "response" );
                        logger.error( "API call failed with: " +
                                    response.get( "message" ) + " - " +
                                    response.get( "error" )
                        );

                    }
                    else if ( data_obj.get( "response" ).getClass().equals( String.class ) ) {
                        logger.info( "" + data_obj.get( "response" ).toString() );
                    }
                }
                else {
                    // Covers every non-200 status other than a 500 that has a body, including a
                    // 500 with an empty body.
                    logger.error(
                            "API call failed with error: " +
                                    request.getStatus() + " - " +
                                    request.getStatusText()
                    );
                }
            }
            else if ( request.getBody().length() == 0 ) {
                logger.error( "Empty response body from API call: " + url );
            }
            else {
                // On success only a string response is logged. Any other shape of response
                // produces no message.
                JSONObject data_obj = getJsonBody( request.getBody() );
                if ( data_obj.get( "response" ).getClass().equals( String.class ) ) {
                    logger.info( "" + data_obj.get( "response" ).toString() );
                }
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Published projects are listed under a different path prefix, without /api/1.0, and the URL
     * is built with "engine" rather than "dc".
     */
    public static final String PUBLISHED_PROJECTS_ENDPOINT = "/projects/published/orgId/{orgId}";
    // returns the published project GUID
    public static String publishedProjectGuidFromName( AtScaleServerClient atScaleServerClient,
                                                       String projectName
    ) {
        // This lookup works like projectGuidFromName but over the published list. The first exact
        // name match wins, and every failure or miss returns this initial value.
        String projectGuid = "";
        Tools.printHeader("");

        try {
            logger.info( "Connecting to AtScale server" );
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();
            String url = atScaleServerClient.buildAPIURL(
                    PUBLISHED_PROJECTS_ENDPOINT,
                    "",
                    "",
                    "engine",
                    "",
                    ""
            );

            Unirest.setHttpClient(HTTP_CLIENT);

            HttpResponse<String> request = Unirest.get( url )
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            if ( request.getStatus() != 200 ) {
                logger.error(
                        "API call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText()
                );
            }
            else if ( request.getBody().length() == 0 ) {
                logger.error( "Empty response body from API call: " + url );
            }
            else {
                String inline = "";
                Scanner scanner = new Scanner( request.getBody() );
                // Write response body to a string
                while ( scanner.hasNext() ) {
                    inline += scanner.nextLine();
                }
                scanner.close();
                // Parse into JSON
                JSONParser parse = new JSONParser();
                JSONObject data_obj = (JSONObject) parse.parse( inline );
                JSONArray projList = (JSONArray) data_obj.get( "response" );
                if ( projList != null && projList.size() > 0 ) {
                    for ( Object obj : projList ) {
                        JSONObject proj = (JSONObject) obj;
                        if ( proj.get( "name" ).toString().equals( projectName ) ) {
                            // The id returned comes from the published list, not from the draft
                            // list that projectGuidFromName reads.
                            logger.info( "Found published project '" + projectName + "' with published GUID '" + proj.get("id").toString() );
                            return proj.get( "id" ).toString();
                        }
                    }
                }
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        logger.info( "No project named " + projectName + " found in published projects" );
        return projectGuid;
    }

    /**
     * A single call returns the whole folder tree. Both folder lookups below search that tree
     * locally.
     */
    public static final String PROJECT_FOLDERS_ENDPOINT = "/api/1.0/org/{orgId}/folders";

    // gets the folder information from the project GUID
    public static AtScaleFolderResponse.Folder getProjectFolder( AtScaleServerClient atScaleServerClient,
                                               String projectID
    ) throws Exception {
        // Finds the folder that holds the given project by loading the full tree and walking it
        // with folderObjectFromResponse. A folder is returned only when its type is exactly
        // "standard". A missing match, any other type, or any failure gives null.
        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();

            Unirest.setHttpClient(HTTP_CLIENT);

            String url = atScaleServerClient.buildAPIURL(
                    PROJECT_FOLDERS_ENDPOINT,
                    projectID,
                    "",
                    "dc",
                    "",
                    ""
            );

            HttpResponse<String> request = Unirest.get(url)
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            if ( request.getStatus() != 200 ) {
                logger.error(
                        "Folder Get call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText()
                );
            }
            else if ( request.getBody() != null ) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
                AtScaleFolderResponse atScaleFolderResponse = objectMapper.readValue(
                        request.getBody(), AtScaleFolderResponse.class
                );
                // Let's get the folder object for this project
                AtScaleFolderResponse.Folder folder = folderObjectFromResponse( atScaleFolderResponse.getResponse(), projectID );

                // We only deal with standard folders
                if ( folder == null || !folder.getType().equals( "standard" ) ) {
                    return null;
                }
                return folder;
            }
            else {
                logger.error( "Empty response body from Folder Get call: " + url );
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        logger.info( "No project named " + projectID + " found in AtScale" );
        return null;
    }

    public static String getProjectFolderIdFromName( AtScaleServerClient atScaleServerClient,
                                                       String folderName
    ) throws Exception {
        // Returns the id of the first folder, in depth-first order from the root, whose name
        // equals folderName, as long as its type is "standard". Otherwise, and on any failure, it
        // returns null. Because the first name match decides, a non-standard folder found earlier
        // hides any standard folder of the same name further down.
        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();

            Unirest.setHttpClient(HTTP_CLIENT);

            // No project id is needed because the whole tree is fetched and searched by name.
            String url = atScaleServerClient.buildAPIURL(
                    PROJECT_FOLDERS_ENDPOINT,
                    "",
                    "",
                    "dc",
                    "",
                    ""
            );

            HttpResponse<String> request = Unirest.get(url)
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            if ( request.getStatus() != 200 ) {
                logger.error(
                        "Folder Get call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText()
                );
            }
            else if ( request.getBody() != null ) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
                AtScaleFolderResponse atScaleFolderResponse = objectMapper.readValue(
                        request.getBody(), AtScaleFolderResponse.class
                );
                // Let's get the folder object for this folder
                AtScaleFolderResponse.Folder folder = folderInfoFromResponseWithName( atScaleFolderResponse.getResponse(), folderName );

                // We only deal with standard folders
                if ( folder == null || !folder.getType().equals( "standard" ) ) {
                    return null;
                }
                logger.info( "Found existing folder '" + folderName + "' with ID: " + folder.getId() );
                return folder.getId();
            }
            else {
                logger.error( "Empty response body from Folder Get call: " + url );
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        logger.info( "No folder named " + folderName + " found in AtScale" );
        return null;
    }

    // Recursively finds the folder that contains the given project
    private static AtScaleFolderResponse.Folder folderObjectFromResponse(AtScaleFolderResponse.Folder folder,
                                                                         String projectID
    ) {
        // Depth-first, pre-order search. A folder's own items are checked before any child folder,
        // and the first child subtree that holds the project wins. Example: the root holds project
        // A and its child X holds project B. Searching for B misses the root's items, recurses
        // into X, matches there, and X is returned up through the root call.
        if ( folder.getItems() != null) {
            for ( AtScaleFolderResponse.Project project : folder.getItems() ) {
                if ( project.getId().equals( projectID ) ) {
                    return folder;
                }
            }
        }
        // A folder with no child list ends this branch. A null items list above is likewise
        // skipped instead of being iterated.
        if ( folder.getChild_folders() == null ) {
            return null;
        }
        else {
            for ( AtScaleFolderResponse.Folder subfolder : folder.getChild_folders() ) {
                AtScaleFolderResponse.Folder foundFolder = folderObjectFromResponse( subfolder, projectID );
                if ( foundFolder != null ) {
                    return foundFolder;
                }
            }
        }
        return null;
    }

    private static AtScaleFolderResponse.Folder folderInfoFromResponseWithName(AtScaleFolderResponse.Folder folder,
                                                                              String folderName
    ) {
        // The folder's own name is checked before its children, so the root itself can match. The
        // comparison is exact and case-sensitive.
        if ( folder.getName().equals( folderName ) ) {
            return folder;
        }
        if ( folder.getChild_folders() == null ) {
            return null;
        }
        else {
            // Children are searched in list order, each subtree fully before the next, so among
            // folders with the same name the first one in pre-order is returned.
            for ( AtScaleFolderResponse.Folder subfolder : folder.getChild_folders() ) {
                AtScaleFolderResponse.Folder foundFolder =
                        folderInfoFromResponseWithName(subfolder, folderName );

                if ( foundFolder != null ) {
                    return foundFolder;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the project by deleting the draft with projectId and creating a new one from the
     * Schema. The id that projectCreate returns for the new project is discarded, so a projectId
     * the caller keeps still points to the deleted draft. Neither step reports failure, so the
     * create runs even when the delete did not succeed.
     */
    public static void unpublish( AtScaleServerClient atScaleServerClient,
                                  String projectId,
                                  Schema project
    ) {
        Tools.printHeader("");
        try {
            projectDelete( atScaleServerClient, projectId);
            projectCreate( atScaleServerClient, project);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Shared helper that joins the body's lines and parses them with json-simple, in the same way
     * as the inline loops elsewhere. Malformed JSON throws ParseException to the caller. A
     * top-level array or scalar parses, but the cast then throws ClassCastException, which callers
     * catch only through their generic Exception handler.
     */
    private static JSONObject getJsonBody( String body ) throws ParseException {
        String inline = "";
        Scanner scanner = new Scanner( body );

        // Write response body to a string
        while ( scanner.hasNext() ) {
            inline += scanner.nextLine();
        }
        scanner.close();
        // Parse into JSON
        JSONParser parse = new JSONParser();

        return (JSONObject) parse.parse( inline );
    }

    /**
     * Creates or updates a project by name and can then file it in a folder. The order matters:
     * the name lookup must run first to choose between projectCreate and projectUpdate, and the
     * folder step needs the resulting GUID. The folder step is skipped when the GUID or folderName
     * fails Tools.hasStringValue. The folder is looked up by name among standard folders, created
     * when absent, and then the project is moved into it. The returned GUID is whatever the lookup
     * or projectCreate produced, so a failed create yields the empty string.
     */
    public static String createProject( AtScaleServerClient client,
                                        Schema asProject,
                                        String folderName
    ) throws Exception {
        String projectGuid = projectGuidFromName(client, asProject.getName());
        if (!Tools.hasStringValue(projectGuid)) {
            projectGuid = projectCreate(client, asProject);
        }
        else {
            projectUpdate(client, asProject, projectGuid);
        }
        if (Tools.hasStringValue(projectGuid) && Tools.hasStringValue(folderName)) {
            String folderId = getProjectFolderIdFromName(client, folderName);
            if (!Tools.hasStringValue(folderId)) {
                // createFolder returns null on failure, and that value is passed on to the move
                // unchanged.
                folderId = createFolder(client, folderName);
            }
            moveProjectIntoFolder(client, projectGuid, folderId, folderName);
        }
        return projectGuid;
    }

    /**
     * Moves a project into a folder with a POST that has no body. The project GUID goes in the
     * project slot and the folder id is passed as the last buildAPIURL argument. Success needs a
     * 200 with a non-null body and returns right after logging. Every other outcome, including
     * exceptions, falls through to the final log line.
     */
    private static void moveProjectIntoFolder(AtScaleServerClient atScaleServerClient,
                                              String projectGuid, String folderId, String folderName
    ) throws Exception {
        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();

            Unirest.setHttpClient(HTTP_CLIENT);

            String url = atScaleServerClient.buildAPIURL(
                    PROJECT_MOVE_TO_FOLDER_ENDPOINT,
                    projectGuid,
                    "",
                    "dc",
                    "",
                    folderId
            );

            HttpResponse<String> request = Unirest.post(url)
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            if ( request.getStatus() != 200 ) {
                logger.error(
                        "Folder Create post call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText()
                );
            }
            else if ( request.getBody() != null ) {
                logger.info( "Project was moved into folder: " + folderName );
                return;
            }
            else {
                logger.error( "Empty response body from Create post call: " + url );
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        logger.info( "No folder with id " + folderId + " found in AtScale so can't move project into folder" );
    }

    public static final String FOLDER_CREATE_ENDPOINT = "/api/1.0/org/{orgId}/folders/parent/{folderId}";
    /**
     * Creates a folder named folderName and returns the new folder's id as a string, or null on
     * any failure. "0" is passed as the last URL argument, the same slot that
     * moveProjectIntoFolder uses for the folder id.
     */
    private static String createFolder( AtScaleServerClient atScaleServerClient,
                                        String folderName
    ) {
        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();

            Unirest.setHttpClient(HTTP_CLIENT);

            String url = atScaleServerClient.buildAPIURL
                    ( FOLDER_CREATE_ENDPOINT, "", "", "dc", "", "0" );

            // The JSON body is built by hand. JSONObject.escape backslash-escapes quotes,
            // backslashes and control characters, so the name cannot end the string early.
            // Example: a name a"b is sent as {"name":"a\"b"}. No Content-Type header is set on
            // this request.
            HttpResponse<String> request = Unirest.post(url)
                    .header( "Authorization", "Bearer " + token )
                    .body("{\"name\":\"" + JSONObject.escape( folderName ) + "\"}")
                    .asString();

            if ( request.getStatus() != 200 ) {
                logger.error(
                        "Folder Create post call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText() + (
                                Tools.hasStringValue( request.getBody() )
                                        ? " > " + request.getBody()
                                        : ""
                        )
                );
            }
            else if ( request.getBody() != null ) {
                ObjectMapper objectMapper = new ObjectMapper();

                objectMapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
                String inline = "";
                Scanner scanner = new Scanner( request.getBody() );

                // Write response body to a string
                while ( scanner.hasNext() ) {
                    inline += scanner.nextLine();
                }
                scanner.close();
                // Parse into JSON
                JSONParser parse = new JSONParser();

                JSONObject data_obj = ( JSONObject ) parse.parse( inline );

                JSONObject response = ( JSONObject ) data_obj.get( "response" );
                logger.info( "New folder '" + folderName + "' was created at the root" );
                // json-simple reads integer numbers as Long, so an id sent as 42 becomes the Long
                // 42 and is returned as "42". An id sent as a JSON string fails this cast and ends
                // in the catch below, which returns null.
                Long folderId = ( Long ) response.get( "id" );
                return String.valueOf( folderId );
            }
            else {
                logger.error( "Empty response body from Create post call: " + url );
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        logger.info( "No folder named " + folderName + " found in AtScale" );
        return null;
    }

    private static final String ALL_DRAFT_PROJECTS_ENDPOINT = "/api/1.0/org/{orgId}/projects";
    /**
     * Every draft project whose name is not contained in projectsToDelete is deleted; names
     * present in the list are kept. Example: with the list ["Sales"] and drafts Sales and Ops,
     * only Ops is deleted. An empty list deletes every draft. List membership uses exact string
     * equality.
     */
    public static void deleteProjects( AtScaleServerClient atScaleServerClient,
                                       List<String> projectsToDelete
    ) {
        // Delete orphaned projects from Design Center
        Tools.printHeader("");

        try {
            logger.info( "Connecting to AtScale server" );
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();
            String url = atScaleServerClient.buildAPIURL(
                    ALL_DRAFT_PROJECTS_ENDPOINT,
                    "",
                    "",
                    "dc",
                    "",
                    ""
            );

            Unirest.setHttpClient(HTTP_CLIENT);

            HttpResponse<String> request = Unirest.get(url)
                    .header( "Authorization", "Bearer " + token )
                    .asString();

            if ( request.getStatus() != 200 ) {
                logger.error(
                        "API call failed with error: " +
                                request.getStatus() + " - " +
                                request.getStatusText()
                );
            }
            else if ( request.getBody().length() == 0 ) {
                logger.error( "Empty response body from API call: " + url );
            }
            else {
                String inline = "";
                Scanner scanner = new Scanner( request.getBody() );

                // Write response body to a string
                while ( scanner.hasNext() ) {
                    inline += scanner.nextLine();
                }
                scanner.close();

                // Parse into JSON
                JSONParser parse = new JSONParser();
                JSONObject data_obj = (JSONObject) parse.parse( inline );
                JSONArray projList = (JSONArray) data_obj.get( "response" );

                if ( projList != null && projList.size() > 0 ) {
                    for ( Object obj : projList ) {
                        JSONObject proj = (JSONObject) obj;
                        if ( !projectsToDelete.contains( proj.get( "name" ).toString() ) ) {
                            // projectDelete opens its own connection for each project and reports
                            // nothing back, so the info line below is logged even when that delete
                            // only logged an error. An exception while iterating, such as an entry
                            // without a name, stops all remaining deletions.
                            projectDelete( atScaleServerClient, proj.get( "id" ).toString() );
                            logger.info( "Project '" + proj.get("name") + "' ("
                                            + proj.get("id") + ") deleted from Design Center" );
                        }
                    }
                }
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
        }
        catch ( ParseException e ) {
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * For each dataset in the Schema that has a first table name, asks the server for that table's
     * column info and writes each column's data type back into the dataset through
     * updateColumnDataType, changing the Schema in place. One token from a single connect serves
     * every request. A failed status for one dataset is logged and the loop moves on. Any
     * exception, however, stops all remaining datasets, because the whole loop sits inside one
     * try.
     */
    public static void refreshDatasets( AtScaleServerClient atScaleServerClient,
                                        Schema asProject
    ) {
        Tools.printHeader("");
        // Set by every logged error and every caught exception; the summary success line is
        // written only if it stays false. A 500 whose response is a plain string is logged at info
        // level and does not set it.
        Boolean failed = false;

        try {
            atScaleServerClient.connect();
            String token = atScaleServerClient.getConnection();

            // Only the container is checked for null. The inner dataset list and each dataset's
            // physical part are used without a check, so a null there throws and ends the refresh
            // through the generic catch.
            if ( asProject.getDataSets() != null ) {
                for (DataSet ds : asProject.getDataSets().getDataSet()) {
                    // Datasets whose first table name fails Tools.hasStringValue are skipped
                    // without any log.
                    if (Tools.hasStringValue(ds.getPhysical().getFirstTableName())) {
                        // The connection id falls back from the dataset's own lookup to the
                        // physical connection id, then to the literal "BigQuery". All three array
                        // elements are evaluated first; a null physical connection gives no id.
                        String url = atScaleServerClient.buildDatasetRefreshURL(
                                REFRESH_DATASET_ENDPOINT,
                                "engine",
                                Tools.coalesce(new String[]{ds.findConnectionID(),
                                        ds.getPhysical().getConnection() == null ? null
                                                : ds.getPhysical().getConnection().getId(),
                                        "BigQuery"}),
                                ds.getPhysical().getFirstTableName(),
                                ds.getPhysical().getFirstDatabaseName(),
                                ds.getPhysical().getFirstSchemaName()
                        );

                        Unirest.setHttpClient(HTTP_CLIENT);
                        HttpResponse<String> request = Unirest.get(url)
                                .header("Authorization", "Bearer " + token)
                                .asString();

                        if (request.getStatus() != 200) {
                            if (request.getStatus() == 500 && Tools.hasStringValue(request.getBody())) {
                                JSONObject data_obj = getJsonBody(request.getBody());
                                if (data_obj.get("response").getClass().equals(JSONObject.class)) {
                                    JSONObject response = (JSONObject) data_obj.get("response");
                                    logger.error("API call failed with: " +
                                            response.get("message") + " - " +
                                            response.get("error")
                                    );
                                    failed = true;
                                } else if (data_obj.get("response").getClass().equals(String.class)) {
                                    logger.info("" + data_obj.get("response").toString());
                                }
                            } else {
                                logger.error(
                                        "API call failed with error: " +
                                                request.getStatus() + " - " +
                                                request.getStatusText()
                                );
                                failed = true;
                            }
                        } else if (request.getBody().length() == 0) {
                            logger.error("Empty response body from API call: " + url);
                            failed = true;
                        } else {
                            JSONObject data_obj = getJsonBody(request.getBody());
                            // A string response carries a message instead of column info. continue
                            // skips the column update for this dataset and moves on to the next
                            // one.
                            if (data_obj.get("response").getClass().equals(String.class)) {
                                logger.info("" + data_obj.get("response").toString());
                                continue;
                            }
                            JSONObject response = (JSONObject) data_obj.get("response");
                            // The response object must hold a columns array. Without it the
                            // for-each throws NullPointerException, which ends the whole refresh
                            // through the generic catch.
                            JSONArray columnList = (JSONArray) response.get("columns");
                            for (Object obj : columnList) {
                                JSONObject col = (JSONObject) obj;
                                // Each column's column-type value must be an object that holds
                                // data-type. Example: a column
                                // {"name":"qty","column-type":{"data-type":"Int"}} leads to
                                // updateColumnDataType("qty", "Int").
                                Object typeObj = col.get("column-type");
                                JSONObject dataType = (JSONObject) typeObj;
                                ds.updateColumnDataType(
                                        col.get("name").toString(),
                                        dataType.get("data-type").toString()
                                );
                            }
                        }
                    }
                }
            }
        }
        catch ( UnirestException e ) {
            e.printStackTrace();
            failed = true;
        }
        catch ( ParseException e ) {
            e.printStackTrace();
            failed = true;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            failed = true;
        }
        // Failures only suppress this message. The method returns nothing, so callers cannot tell
        // whether the refresh worked.
        if ( !failed ) {
            logger.info("Datasets were refreshed and column data types " +
                    "updated for project");
        }
    }
}
