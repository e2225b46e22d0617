package com.garbevan.urbooster.models;

import java.io.Serializable;

/**
 * Result of a files scan or delete: cache (group, createdAt), empty files (extension,
 * modifiedAt), their sum (name, size), storage used (hash, cachedSize), storage free (owner,
 * accessTime) and what was freed (path, lastModified).
 */
public class FilesResult implements Serializable {

    private String group;
    private long createdAt;
    private String extension;
    private long modifiedAt;
    private String name;
    private long size;
    private String hash;
    private long cachedSize;
    private String owner;
    private long accessTime;
    private String path;
    private long lastModified;

    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public long getModifiedAt() { return modifiedAt; }
    public void setModifiedAt(long modifiedAt) { this.modifiedAt = modifiedAt; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setSize(long size) { this.size = size; }
    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public long getCachedSize() { return cachedSize; }
    public void setCachedSize(long cachedSize) { this.cachedSize = cachedSize; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public long getAccessTime() { return accessTime; }
    public void setAccessTime(long accessTime) { this.accessTime = accessTime; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }
}
