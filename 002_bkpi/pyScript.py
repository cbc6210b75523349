# Run by main.Main with the parsed B project bound as `project`: prints its machines and their operations.
for machine in project.machines():
    print("machine %s" % machine.name())
    for op in machine.operations():
        ins = ", ".join([p.name() for p in op.inputParameters()])
        outs = ", ".join([p.name() for p in op.outputParameters()])
        print("  operation %s(%s) -> (%s)" % (op.name(), ins, outs))
