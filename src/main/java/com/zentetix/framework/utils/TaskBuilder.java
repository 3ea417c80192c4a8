package com.zentetix.framework.utils;

import java.util.ArrayList;

/**
 * Chains work steps and the steps that report them. The built task runs every work operation,
 * then every post operation, in the order they were added, on the calling thread.
 */
public class TaskBuilder {

	public interface WorkOperation {
		void doWork();
	}

	public interface PostOperation {
		void doWork();
	}

	private final ArrayList<WorkOperation> workOperations = new ArrayList<>();
	private final ArrayList<PostOperation> postOperations = new ArrayList<>();

	public TaskBuilder addWorkOperation(WorkOperation workOperation) {
		workOperations.add(workOperation);
		return this;
	}

	public TaskBuilder addPostOperation(PostOperation postOperation) {
		postOperations.add(postOperation);
		return this;
	}

	public Runnable build() {
		return new Runnable() {
			@Override
			public void run() {
				for (WorkOperation workOperation : workOperations) workOperation.doWork();
				for (PostOperation postOperation : postOperations) postOperation.doWork();
			}
		};
	}
}
