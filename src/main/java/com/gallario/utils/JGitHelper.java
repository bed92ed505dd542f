/*
 * Wraps JGit operations for cloning with a branch checkout, committing and pushing a working tree,
 * and listing remote heads. Each operation authenticates with the username and password held on
 * the instance, so set them before calling. gitClone calls gitBranches to learn whether the
 * requested branch already exists on the remote.
 */
package com.gallario.utils;

import com.gallario.Application;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RemoteAddCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

public class JGitHelper {
	
	/**
	 * Logs under Application's logger name instead of this class's.
	 */
	private static final Logger logger = LogManager.getLogger(Application.class);

	private String username;
	private String password;

	public JGitHelper()	{}
	
	public JGitHelper(String username, String password) 
	{
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Clones into targetPath and then checks the remote heads case-insensitively against
	 * "refs/heads/<branch>". If none matches, a new local branch is created, and that is reported
	 * at error level.
	 */
	public Git gitClone(String remoteGitURL, String branch, String targetPath) throws GitAPIException 
	{ 
		File localPath;

		localPath = new File(targetPath);
		
		getUsername();
		getPassword();
		Git repo = Git.cloneRepository()
				.setURI(remoteGitURL)
				.setDirectory(localPath)
				.setCredentialsProvider(new UsernamePasswordCredentialsProvider(getUsername(), getPassword()))
				.call();

		String branchToFind = "refs/heads/" + branch;
		Boolean bCreateBranch = true;
		Collection<Ref> branches = gitBranches(remoteGitURL);
		for(Ref thisRef : branches)
		{
			if(thisRef.getName().compareToIgnoreCase(branchToFind) == 0)
			{
				bCreateBranch = false;
				break;				
			}
		}

		if(bCreateBranch)
			logger.error("Creating branch '" + branch + "' because it does not exist.");
		
		// Tracking is set up only when the branch exists remotely but the clone has no local
		// branch of that exact name. For example, after a clone that checked out main, asking for
		// "dev" that exists remotely creates local dev from origin/dev with upstream tracking.
		boolean bTrackRemote = !bCreateBranch;
		for(Ref thisRef : repo.branchList().call())
		{
			if(thisRef.getName().equals(branchToFind))
				bTrackRemote = false;
		}

		if(bTrackRemote)
			repo.checkout().setCreateBranch(true).setName(branch).setStartPoint("origin/" + branch)
				.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK).call();
		else
			repo.checkout().setCreateBranch(bCreateBranch).setName(branch).call();

		return repo;
	}

	/**
	 * Opens the existing repository and adds a remote named "origin/<branch>" for remoteGitURL. It
	 * then stages everything under the working tree, commits it with Message and pushes using the
	 * stored credentials. The repository is closed in the finally block even when a step throws.
	 */
	public void gitPushAll(String remoteGitURL, String branch, String targetPath, String Message) throws GitAPIException, URISyntaxException, IOException 
	{		
		File localPath = new File(targetPath);
		
		Git git =  Git.open(localPath);
		try
		{
			RemoteAddCommand remoteAddCommand = git.remoteAdd();
			remoteAddCommand.setName("origin/"+branch);
			remoteAddCommand.setUri(new URIish(remoteGitURL));
			remoteAddCommand.call();

			git.add().addFilepattern(".").call();
			git.commit().setMessage(Message).call();

			PushCommand pushCommand = git.push();
			pushCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(getUsername(), getPassword()));
			pushCommand.call();	
		}
		finally
		{
			git.close();
		}
	}
	
	/**
	 * Lists only the remote's heads, without needing a local clone. Any GitAPIException is passed
	 * on unchanged.
	 */
	public Collection<Ref> gitBranches(String remoteGitURL)throws GitAPIException {

	    try 
	    {
	        LsRemoteCommand ls = Git.lsRemoteRepository();
	        Collection<Ref> refs = ls.setHeads(true)
	        				  .setCredentialsProvider(new UsernamePasswordCredentialsProvider(getUsername(), getPassword()))
	        				  .setRemote(remoteGitURL)
	        				  .call();
	        return refs;
	    } 
	    catch (GitAPIException e) 
	    {
	        throw e;
	    }
	}	
}
