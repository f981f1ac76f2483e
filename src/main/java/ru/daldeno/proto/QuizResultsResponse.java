/*
 * Reports a required status plus two optional unsigned 32-bit counters, successes and failures, in
 * an immutable reply built by the nested Builder. build enforces status alone, so either counter
 * may be left null. hashCode folds all three fields in tag order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuizResultsResponse extends Message {

  /**
   * The constructor applies neither default, so an unset counter reads as null rather than zero.
   */
  public static final Integer DEFAULT_SUCCESSES = 0;

  public static final Integer DEFAULT_FAILURES = 0;

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  @ProtoField(tag = 2, type = UINT32)
  public final Integer successes;

  @ProtoField(tag = 3, type = UINT32)
  public final Integer failures;

  private QuizResultsResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.successes = builder.successes;
    this.failures = builder.failures;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuizResultsResponse)) return false;
    QuizResultsResponse o = (QuizResultsResponse) other;
    return equals(status, o.status)
        && equals(successes, o.successes)
        && equals(failures, o.failures);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Take status null, successes 3 and failures 2: the hash goes 0, then 0*37+3 = 3, then
      // 3*37+2 = 113, which is cached. Swapped counters give 0*37+2 = 2, then 2*37+3 = 77, so
      // order matters.
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (successes != null ? successes.hashCode() : 0);
      result = result * 37 + (failures != null ? failures.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuizResultsResponse> {

    public Status status;

    public Integer successes;

    public Integer failures;

    public Builder() {
    }

    public Builder(QuizResultsResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.successes = message.successes;
      this.failures = message.failures;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder successes(Integer successes) {
      this.successes = successes;
      return this;
    }

    public Builder failures(Integer failures) {
      this.failures = failures;
      return this;
    }

    @Override
    public QuizResultsResponse build() {
      checkRequiredFields();
      return new QuizResultsResponse(this);
    }
  }
}
