/*
 * Holds the JSON folder listing as a tree bound by Jackson: the root Folder under "response" lists
 * its projects in items and its subfolders in child_folders, each again a Folder, so callers walk
 * it recursively.
 */
package com.gallario.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Folder listing of an organization; response is the root folder.
 */
public class AtScaleFolderResponse {

	@JsonProperty
	public Folder response;

	public AtScaleFolderResponse() {}

	public Folder getResponse() { return response; }

	public static class Folder {
		@JsonProperty
		String id;
		@JsonProperty
		String name;
		@JsonProperty
		String type;
		@JsonProperty
		ArrayList<Project> items;
		@JsonProperty
		ArrayList<Folder> child_folders;

		public Folder() {}

		public String getId() { return id; }
		public String getName() { return name; }
		public String getType() { return type; }
		/**
		 * Null when the JSON has no items key, so callers check before looping.
		 */
		public ArrayList<Project> getItems() { return items; }
		public ArrayList<Folder> getChild_folders() { return child_folders; }
	}

	public static class Project {
		@JsonProperty
		String id;

		public Project() {}

		public String getId() { return id; }
	}
}
