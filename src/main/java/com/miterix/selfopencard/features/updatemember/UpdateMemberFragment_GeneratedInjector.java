/*
 * A component implementing this interface injects dependencies into the given
 * UpdateMemberFragment's members.
 */
package com.miterix.selfopencard.features.updatemember;

public interface UpdateMemberFragment_GeneratedInjector {
  void injectUpdateMemberFragment(UpdateMemberFragment updateMemberFragment);
}
