/*
 * Runs a subclass's doInBackground once on an executor and hands the outcome back through a static
 * Handler, which calls finish on the looper thread that first initialized this class.
 * executeOnExecutor moves status from PENDING to RUNNING, calls onPreExecute on the caller's
 * thread, stores the params in the worker and submits the FutureTask. The worker sets taskInvoked,
 * runs doInBackgroundSafe and posts a result message. finish sends a cancelled task to the cancel
 * callbacks and any other task to dispatchResult, then marks the task FINISHED. dispatchResult
 * chooses onPostExecute or onError and ends with onComplete. A TaskException is kept in error
 * instead of propagating, and the result is then null.
 */
package com.mivono.weather.util;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务基类
 *
 * @param <Params> 请求参数类型
 * @param <Progress> 请求进度类型
 * @param <Result> 请求结果类型
 */
public abstract class CacheItem<Params, Progress, Result> {
	/**
	 * Set as soon as the worker starts running. done() reads it so that a result message is posted
	 * only when the worker never ran, which keeps a started task from posting twice.
	 */
	private final AtomicBoolean taskInvoked = new AtomicBoolean();

	/**
	 * The count starts at 1 and is shared by every thread this factory makes, so pool threads are
	 * numbered #1, #2 and so on.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + count.getAndIncrement());
		}
	};
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			10);

	/**
	 * Standard ThreadPoolExecutor growth: 5 core threads take tasks first, then up to 10 tasks
	 * wait in workQueue, and only then are extra threads started, up to 128. For example, with 5
	 * busy threads and 10 queued tasks, the 16th task starts a sixth thread. Threads above the
	 * core five exit after 1 second idle, and once 128 threads and the queue are all full, execute
	 * throws RejectedExecutionException.
	 */
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5,
			128, 1, TimeUnit.SECONDS, workQueue, threadFactory);

	/**
	 * Runs submitted tasks one at a time, in submission order, on threadPoolExecutor.
	 */
	public static final Executor serialExecutor = new SerialExecutor();

	/**
	 * The no-argument Handler constructor binds to the looper of the current thread, here the
	 * thread running the static initializer. If that thread has no looper, class initialization
	 * throws.
	 */
	private static final InternalHandler internalHandler = new InternalHandler();

	// 创建后未被使用的线程池
	static {
		Executors.newFixedThreadPool(10, threadFactory);
	}

	private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
		public Result call() throws Exception {
			taskInvoked.set(true);
			// Lowers this pool thread's scheduling priority below foreground work for the rest of
			// the task.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			Result result = doInBackgroundSafe(params);
			// The worker posts its own result before the future completes. done() then finds
			// taskInvoked set and posts nothing more.
			postResult(result);
			return result;
		}
	};

	/**
	 * Only TaskException is caught here. Any other exception leaves call(), so get() in done()
	 * throws ExecutionException, which is rethrown as a RuntimeException on the pool thread.
	 */
	private Result doInBackgroundSafe(Params... data) {
		Result result = null;
		try {
			result = this.doInBackground(data);
		} catch (TaskException e) {
			e.printStackTrace();
			this.error = e;
		}
		return result;
	}

	private final FutureTask<Result> future = new FutureTask<Result>(worker) {
		@SuppressWarnings("unchecked")
		protected void done() {
			try {
				// done() runs only after the future has completed, so get() returns or throws at
				// once without waiting.
				Result result = get();
				postResultIfNotCancelled(result);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				throw new RuntimeException(
						"An error occured while executing doInBackground()", e
								.getCause());
			} catch (CancellationException e) {
				// Reached when cancel() succeeded. A null result is posted only if the worker had
				// not started; otherwise the worker has already posted.
				postResultIfNotCancelled(null);
			} catch (Throwable t) {
				throw new RuntimeException(
						"An error occured while executing doInBackground()", t);
			}
		}
	};

	private String taskName;

	/** 请求出错 */
	private TaskException error;

	/**
	 * Runs on the handler's thread. A task cancelled after its worker posted still takes the
	 * cancel path, and the computed result goes to onCancelledWithResult.
	 */
	private void finish(Result result) {
		if (isCancelled())
			onCancelledWithResult(result);
		else
			dispatchResult(result);
		// FINISHED makes any later executeOnExecutor call throw, so a task object runs once.
		this.status = TaskStatus.FINISHED;
	}

	/**
	 * The TaskMessage holds a one-element data array, which the handler reads back as data[0].
	 */
	private Result postResult(Result result) {
		@SuppressWarnings("unchecked")
		Message message = internalHandler.obtainMessage(MESSAGE_POST_RESULT,
				new TaskMessage<Result>(this, result));
		message.sendToTarget();
		return result;
	}

	private void postResultIfNotCancelled(Result result) {
		if (!taskInvoked.get())
			postResult(result);
	}

	/**
	 * 取消请求任务
	 * @param mayInterruptIfRunning 是否中断正在执行的任务
	 * @return false 任务无法取消
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// If this runs before the worker starts, the worker never runs and done() posts null, so
		// finish goes to onCancelledWithResult. With true, a running worker's thread is
		// interrupted, but the worker still posts whatever doInBackgroundSafe returns.
		return future.cancel(mayInterruptIfRunning);
	}

	/**
	 * 按默认线程池执行任务
	 * @param params 需要的参数
	 * @return 本任务，可以继续调用
	 */
	public final CacheItem<Params, Progress, Result> execute(Params... params) {
		// The default is the parallel pool, not serialExecutor, so tasks started this way may run
		// at the same time.
		return executeOnExecutor(threadPoolExecutor, params);
	}

	/**
	 * 执行任务按给定的线程池
	 * @param exec 线程池接收任务
	 * @param params 需要的参数
	 * @return 本任务，可以继续调用
	 */
	public final CacheItem<Params, Progress, Result> executeOnExecutor(
			Executor exec, Params... params) {
		// Only PENDING passes. Both other states throw, so the same object cannot be queued twice.
		switch (status) {
		case RUNNING:
			throw new IllegalStateException(
					"Cannot execute task: the task is already running.");
		case FINISHED:
			throw new IllegalStateException(
					"Cannot execute task: the task has already been executed "
							+ "(a task can be executed only once)");
		default:
			break;
		}

		// Status is set before onPreExecute runs, so a nested execute call from inside
		// onPreExecute throws instead of starting a second run.
		status = TaskStatus.RUNNING;

		onPreExecuteHook();

		// params must be stored before handing the future to the executor. The submission makes
		// this write visible to the pool thread that runs call().
		worker.params = params;
		exec.execute(future);

		return this;
	}

	/**
	 * Returns null for tasks built with the no-argument constructor.
	 */
	public String getKey() {
		return taskName;
	}

	/**
	 * A released item was replaced in its registry by a newer one of the same name; releasing
	 * cancels it, so only the newest one delivers.
	 */
	public void setReleased(boolean released) {
		if (released) {
			// Passing false leaves the task running; nothing here undoes an earlier release.
			cancel(true);
		}
	}

	/**
	 * This reflects the future's state, not the taskInvoked field.
	 */
	public final boolean isCancelled() {
		return future.isCancelled();
	}

	/**
	 * 任务取消时回调
	 */
	protected void onCancelled() {
		// Because onCancelled calls onComplete, cancelled tasks also reach onComplete unless a
		// subclass overrides this.
		onComplete();
	}

	/**
	 * 任务取消时回调
	 * @param result 结果任务
	 */
	protected void onCancelledWithResult(Result result) {
		onCancelled();
	}

	/**
	 * 处理异常并请求完成
	 * @param result 请求结果
	 */
	protected final void dispatchResult(Result result) {
		// error is written on the pool thread and read here on the handler thread. Sending the
		// message orders the write before this read.
		if (error == null) {
			onPostExecute(result);
		} else if (error != null) {
			onError(error);
		}
		// 请求完成
		onComplete();
	}

	/**
	 * 请求结果
	 * @param result 请求结果
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * 请求开始之前
	 */
	protected void onPreExecute() {

	}

	/**
	 * 请求开始之前
	 */
	protected final void onPreExecuteHook() {
		onPreExecute();
	}

	/**
	 * 请求出错
	 */
	protected void onError(TaskException error) {
	}

	/**
	 * 在线程池中运行
	 * @return request result
	 * @throws TaskException
	 */
	public abstract Result doInBackground(Params... params) throws TaskException;

	/**
	 * 更新这个任务进度从UI线程调用
	 */
	protected void onProgressUpdate(Progress... values) {

	}

	/**
	 * 完成请求
	 */
	protected void onComplete() {

	}

	/** 任务的状态 */
	public enum TaskStatus {
		/** 未执行 */
		PENDING,
		/** 执行中 */
		RUNNING,
		/** 执行结束 */
		FINISHED
	}

	/**
	 * Volatile because it is written in executeOnExecutor on the caller's thread and in finish on
	 * the handler's thread.
	 */
	private volatile TaskStatus status = TaskStatus.PENDING;

	/**
	 * Wraps each runnable so that, when it ends, normally or by exception, the next queued one is
	 * handed to threadPoolExecutor. A null active means nothing is running.
	 */
	private static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
		Runnable active;

		protected synchronized void scheduleNext() {
			// An empty deque leaves active null, so the next execute call starts its task right
			// away.
			if ((active = tasks.poll()) != null) {
				threadPoolExecutor.execute(active);
			}
		}

		@Override
		public synchronized void execute(final Runnable runnable) {
			tasks.offer(new Runnable() {
				@Override
				public void run() {
					try {
						runnable.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// When a task is already active, the new one just waits. The running wrapper's finally
			// block schedules it later.
			if (active == null) {
				scheduleNext();
			}
		}
	}

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_PROGRESS_UPDATE = 0x2;
	@SuppressWarnings("rawtypes")
	private static class InternalHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			TaskMessage<?> result = (TaskMessage) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// A result message carries exactly one element.
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_PROGRESS_UPDATE:
				// A progress message passes its whole array to onProgressUpdate.
				result.task.onProgressUpdate(result.data);
				break;
			}
		}
	}

	/**
	 * 携带参数的后台任务
	 */
	private abstract static class WorkerCallable<Params, Result> implements
			Callable<Result> {
		/**
		 * Filled by executeOnExecutor just before the future is submitted.
		 */
		Params[] params;
	}

	/**
	 * 发送到主线程的任务消息
	 */
	@SuppressWarnings("rawtypes")
	private static class TaskMessage<Data> {
		final CacheItem task;
		final Data[] data;

		@SuppressWarnings("unchecked")
		TaskMessage(CacheItem task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	/**
	 * 将任务添加到注册表
	 */
	public CacheItem(String taskName, ItemRegistry registry) {
		// registry must be non-null. attach receives this before any subclass constructor body has
		// run, so subclass fields are still unset during that call.
		this();
		this.taskName = taskName;
		registry.attach(this);
	}

	public CacheItem() {

	}
}
